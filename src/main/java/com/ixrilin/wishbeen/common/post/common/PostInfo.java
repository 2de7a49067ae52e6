/*
 * Wraps one post's JSON object and exposes its fields through getters that read the shared node
 * directly. The constructor first enriches the node in place: each cost entry gets a formatted
 * amount and lookup names, and each html content block has its paragraph tags rewritten into line
 * breaks. Getters for optional keys fall back to 0, false, "" or null, while others assume the key
 * exists. setLike writes back into the same node, so later reads of the like fields see the new
 * values. The static helpers convert text between plain lines and paragraph markup.
 */
package com.ixrilin.wishbeen.common.post.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostInfo {

    public final ObjectNode mPostNode;
    public EventInfo mEventInfo;

    public static final String TEMP_STRING = "@@--%%";

    /**
     * A root that is not an object makes the cast fail; the exception is printed and rethrown, so
     * no instance is built.
     */
    public PostInfo(JsonNode rootNode) {
        try {
            mPostNode = (ObjectNode) rootNode;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // 데이터 포멧팅
        ArrayNode costs = (ArrayNode) mPostNode.get("costs");
        // Cost entries are changed in place, so getCosts later returns items that already carry
        // formatedMoney, currencyName and moneyUsageName. This loop is not guarded, so a cost item
        // without moneyUsage or moneyType stops construction.
        if (costs != null) {
            for (int i = 0; i < costs.size(); i++) {
                ObjectNode costItem = (ObjectNode) costs.get(i);

                final String moneyString = costItem.path("money").asText();
                // A missing or non-numeric money value keeps 0, so "abc" is formatted as zero
                // instead of failing.
                double dMoney = 0;
                try {
                    dMoney = Double.parseDouble(moneyString);
                } catch (NumberFormatException ignored) {
                }
                int moneyUsage = costItem.get("moneyUsage").asInt();
                String currencyName = Initializer.getInstance().currencies.getCurrencyName(costItem.get("moneyType").asInt());
                String moneyUsageName = Initializer.getInstance().costTypes.getCostTypeName(moneyUsage);

                costItem.put("formatedMoney", Utils.numberCommaFormat(dMoney));
                costItem.put("currencyName", currencyName);
                costItem.put("moneyUsageName", moneyUsageName);
            }
        }

        // Unlike the cost step, failures while rewriting content are printed and ignored, leaving
        // any blocks not yet reached unchanged.
        try {
            ArrayNode contents = (ArrayNode) mPostNode.get("content");
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    ObjectNode content = (ObjectNode) contents.get(i);
                    if (content.get("type").asText().equals("html")) {
                        content.put("data", replacePtagToBr(content.get("data").asText()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PostInfo(JsonNode rootNode, EventInfo eventInfo) {
        this(rootNode);
        mEventInfo = eventInfo;
    }

    /**
     * Turns each line into a paragraph, writing empty lines as a break paragraph. A marker line is
     * appended because split drops trailing empty strings; the loop stops before that marker. For
     * "a\n\nb" the parts are a, "", b and the marker, giving "<p>a</p><p></br></p><p>b</p>".
     */
    public static String replaceLineFeedToPtag(String src) {
        src += "\n" + "**^^**";
        String[] splitStr = src.split("\r\n|\r|\n");
        String dest = "";
        String tmp = "";

        for (int i = 0; i < splitStr.length - 1; i++) {
            tmp = splitStr[i];
            dest += "<p>";

            if ((i == splitStr.length - 1) || tmp.equals("")) {
                dest += "</br>";
            } else {
                dest += tmp;
            }

            dest += "</p>";
        }

        return dest;
    }

    /**
     * Drops the first paragraph's tags and a leading break, turns empty paragraphs into one break,
     * and turns every other paragraph start into a break. For "<p>a</p><p><br></p><p>b</p>" the
     * result is "a<br/><br/>b". Text that is only a single break becomes "".
     */
    public static String replacePtagToBr(String src) {
        String newString = src
                .replaceFirst("(?i)<p[^>]*>", "")
                .replaceFirst("(?i)</p>", "")
                .replaceFirst("(?i)^<(/br|br)>", "")
                .replaceAll("(?i)<p[^>]*><(/br|br)></p>", "<br/>")
                .replaceAll("(?i)<p[^>]*>", TEMP_STRING)
                .replaceAll("(?i)</p>", "")
                .replaceAll(TEMP_STRING, "<br/>");
        return newString.equals("<br/>") ? "" : newString;
    }

    /**
     * Same steps as replacePtagToBr but with newlines; after that, any break tags left inside
     * paragraphs are removed rather than kept.
     */
    public static String replacePtagToLineFeed(String src) {
        String newString = src
                .replaceFirst("(?i)<p[^>]*>", "")
                .replaceFirst("(?i)</p>", "")
                .replaceAll("(?i)<p[^>]*><(/br|br)></p>", "\n")
                .replaceAll("(?i)<p[^>]*>", TEMP_STRING)
                .replaceAll("(?i)</p>", "")
                .replaceAll(TEMP_STRING, "\n");
        return newString.equals("\n") ? "" : newString.replaceAll("(?i)<(/br|br)>", "");

    }

    public String getAddress() {
        if (mPostNode == null) return null;

        // Posts from country code KR show the local address and all others the English one.
        if ("KR".equals(getCountryCode())) {
            return mPostNode.get("location").get("address").asText();
        } else {
            return mPostNode.get("location").get("enAddress").asText();
        }
    }

    public String getAuthorId() {
        if (mPostNode == null) return null;

        return mPostNode.get("author").get("_id").asText();
    }

    public String getAuthorNickName() {
        if (mPostNode == null) return null;

        return mPostNode.get("author").get("nickname").asText();
    }

    public JsonNode getAuthorThumbnail() {
        if (mPostNode == null) return null;

        return mPostNode.get("author").get("profileImg");
    }

    /**
     * Unlike most getters, there is no null check on the node; only the missing key gives null.
     */
    public String getCampaignId() {
        JsonNode node = mPostNode.get("cpId");

        return (node == null) ? null : node.asText();
    }

    public int getCommentCount() {
        if (mPostNode == null || !mPostNode.has("commentCount"))
            return 0;

        return mPostNode.get("commentCount").asInt();
    }

    public JsonNode getCommerceNode() {
        if (mPostNode == null || !mPostNode.has("commerce"))
            return null;

        return mPostNode.get("commerce");
    }

    /**
     * A content value that is not an array makes the cast fail, which is reported and returns
     * null.
     */
    public ArrayNode getContents() {
        try {
            return (ArrayNode) mPostNode.get("content");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayNode getCosts() {
        return (ArrayNode) mPostNode.get("costs");
    }

    public String getCountryCode() {
        if (mPostNode == null) return null;

        return mPostNode.get("location").get("cc").asText();
    }

    public String getCreatedAt() {
        if (mPostNode == null) return null;

        // The timestamp text is reformatted to a dotted year.month.day string by the shared
        // utility.
        return Utils.getDataFormat(mPostNode.get("createdAt").asText(), "yyyy.MM.dd");
    }

    public LatLng getCreatedLocation() {
        if (mPostNode == null) return null;

        // Coordinates are stored longitude first, so index 1 is latitude and index 0 longitude.
        double latitude = mPostNode.get("location").get("loc").get("coordinates").get(1).asDouble();
        double longitude = mPostNode.get("location").get("loc").get("coordinates").get(0).asDouble();

        return new LatLng(latitude, longitude);
    }

    public EventInfo getEventInfo() {
        return mEventInfo;
    }

    public int getLikeCount() {
        if (mPostNode == null || !mPostNode.has("likeCount"))
            return 0;

        return mPostNode.get("likeCount").asInt();
    }

    public LatLng getLocation() {
        if (mPostNode == null) return null;

        // Reads the same coordinates as getCreatedLocation and builds an equal position.
        double latitude = mPostNode.get("location").get("loc").get("coordinates").get(1).asDouble();
        double longitude = mPostNode.get("location").get("loc").get("coordinates").get(0).asDouble();

        return new LatLng(latitude, longitude);
    }

    public String getPlanId() {
        if (mPostNode == null || !mPostNode.has("wroteAtPlan"))
            return null;

        return mPostNode.get("wroteAtPlan").get("_id").asText();
    }

    public String getPlanName() {
        if (mPostNode == null || !mPostNode.has("wroteAtPlan"))
            return "";

        return mPostNode.get("wroteAtPlan").get("name").asText();
    }

    public int getPopularity() {
        if (mPostNode == null || !mPostNode.has("popularity"))
            return 0;

        return mPostNode.get("popularity").asInt();
    }

    public String getPostId() {
        if (mPostNode == null) return null;

        return mPostNode.get("_id").asText();
    }

    /**
     * A missing title makes get return null, and the resulting NullPointerException is mapped to
     * "".
     */
    public String getPostTitle() {
        if (mPostNode == null) return "";

        try {
            return mPostNode.get("title").asText();
        } catch (NullPointerException e) {
            return "";
        }
    }

    public int getPostType() {
        if(null == mPostNode || mPostNode.get("type") == null) return 0;

        return mPostNode.get("type").asInt();
    }

    public String getSpotId() {
        if (mPostNode == null || !mPostNode.has("wroteAtSpot"))
            return null;

        return mPostNode.get("wroteAtSpot").get("_id").asText();
    }

    public String getSpotName() {
        if (mPostNode == null || !mPostNode.has("wroteAtSpot"))
            return "";

        return mPostNode.get("wroteAtSpot").get("name").asText();
    }

    public ArrayNode getTags() {
        return (ArrayNode) mPostNode.get("tags");
    }

    public int getUsefulness() {
        if (mPostNode == null || !mPostNode.has("usefulness"))
            return 0;

        return mPostNode.get("usefulness").asInt();
    }

    public boolean isAlreadyLike() {
        if (mPostNode == null || !mPostNode.has("isAlreadyLike"))
            return false;

        return mPostNode.get("isAlreadyLike").asBoolean();
    }

    /**
     * A post without a noAd key counts as showing ads.
     */
    public boolean isNoAd() {
        return mPostNode.get("noAd") != null && mPostNode.get("noAd").asBoolean();
    }

    public boolean isPublish() {
        if (mPostNode == null) return false;

        return mPostNode.get("publish").asBoolean();
    }

    /**
     * Overwrites both like fields in the wrapped node so the counts and flag read later match the
     * new state.
     */
    public void setLike(int likeCount, boolean isAlreadyLike) {
        mPostNode.put("likeCount", likeCount);
        mPostNode.put("isAlreadyLike", isAlreadyLike);
    }
}
