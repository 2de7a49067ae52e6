/*
 * Holds the signed-in user's profile as one JSON object, cached in a lazily created singleton and
 * persisted to an internal-storage file. The constructor restores the file, or starts from an
 * empty object, and the getters read single fields with fixed fallbacks. set writes a whole node
 * to the file and then makes it current; the small setters edit the current node and pass it back
 * through set. Both reset overloads fetch the profile from the server by the stored _id and hand
 * the reply to set, while remove deletes the file and empties the node.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class User extends Define {
    public static User mUser;

    /**
     * Replaced as a whole by set and remove, so a reference obtained earlier from get() stops
     * tracking the current state.
     */
    public ObjectNode mNode = new ObjectMapper().createObjectNode();

    public User() {
        // read gives null when no file exists; that case becomes an empty object, so the getters
        // never work on a null node.
        mNode = (ObjectNode) read(Constants.PATH_INTERNAL_FILE_USER);
        if (mNode == null) {
            mNode = new ObjectMapper().createObjectNode();
        }
    }

    public static User getInstance() {
        if (mUser == null) {
            mUser = new User();
        }
        return mUser;
    }

    public String getAccountName() {
        // get returns null for an absent field, hence the explicit fallback; the path-based
        // getters below rely instead on Jackson's missing node, whose text is "".
        JsonNode node = mNode.get("accountName");
        return (node != null) ? node.asText() : "";
    }

    public String getAccountNumber() {
        JsonNode node = mNode.get("accountNumber");
        return (node != null) ? node.asText() : "";
    }

    public JsonNode getBackImage() {
        return mNode.get("backImg");
    }

    public String getBankCode() {
        JsonNode node = mNode.get("bankCode");
        return (node != null) ? node.asText() : "";
    }

    public String getBankName() {
        JsonNode node = mNode.get("bankName");
        return (node != null) ? node.asText() : "";
    }

    public String getBookmarkPlanCount() {
        // path yields a missing node when the field is absent, so this returns "" rather than
        // null.
        return mNode.path("bookmarkCount").asText();
    }

    public double getDoubleTotalCashBack() {
        // Strips thousands separators before parsing: "1,234.50" becomes "1234.50" and then
        // 1234.5. With no field, the "0.00" fallback gives 0.0.
        String formattedTotalCashBack = getTotalCashBack().toString();
        formattedTotalCashBack = formattedTotalCashBack.replaceAll("[,]", "");

        double value = Double.parseDouble(formattedTotalCashBack);
        return value;
    }

    public double getDoubleTotalWbp() {
        String formattedTotalWbp = getTotalWbp().toString();
        formattedTotalWbp = formattedTotalWbp.replaceAll("[,]", "");

        double value = Double.parseDouble(formattedTotalWbp);
        return value;
    }

    public String getEmailAddress() {
        return mNode.path("email").asText();
    }

    public String getFacebookId() {
        // An absent providers field gives a missing node of size 0, so the loop is skipped and ""
        // is returned; only the first entry tagged "fa" counts.
        JsonNode providers = mNode.path("providers");
        for (int i=0; i<providers.size(); i++) {
            JsonNode provider = providers.get(i);
            if ("fa".equals(provider.get("provider").asText())) {
                return provider.path("uuid").asText();
            }
        }

        return "";
    }

    public String getGoogleId() {
        JsonNode providers = mNode.path("providers");
        for (int i=0; i<providers.size(); i++) {
            JsonNode provider = providers.get(i);
            if ("go".equals(provider.get("provider").asText())) {
                return provider.path("uuid").asText();
            }
        }

        return "";
    }

    public String getHomepageUrl() {
        return mNode.path("homepage").asText();
    }

    public String getId() {
        return mNode.path("_id").asText();
    }

    public String getMyPlanCount() {
        return mNode.path("myPlanCount").asText();
    }

    public String getMyPostCount() {
        return mNode.path("myPostCount").asText();
    }

    public String getNickName() {
        return mNode.path("nickname").asText();
    }

    public int getNotiCnt() {
        // A missing or non-numeric count reads as 0.
        return mNode.path("newMyNoticeCount").asInt();
    }

    public JsonNode getProfileImage() {
        return mNode.get("profileImg");
    }

    public JsonNode getProviders() {
        return mNode.get("providers");
    }

    public String getResidentRegistrationNumber() {
        JsonNode node = mNode.get("residentRegistrationNumber");
        return (node != null) ? node.asText() : "";
    }

    public String getScrapPlanCount() {
        return mNode.path("scrapPlanCount").asText();
    }

    public String getScrapSpotCount() {
        return mNode.path("scrapSpotCount").asText();
    }

    public String getStateConnectedEmail() {
        JsonNode node = mNode.get("stateConnectedEmail");
        // Without the field, "noEmailAccount" is reported rather than an empty string.
        return (node != null) ? node.asText() : "noEmailAccount";
    }

    public String getTel() {
        JsonNode node = mNode.get("tel");
        return (node != null) ? node.asText() : "";
    }

    public String getTotalCashBack() {
        JsonNode node = mNode.get("formattedTotalCashBack");
        return (node != null) ? node.asText() : "0.00";
    }

    public String getTotalWbp() {
        JsonNode node = mNode.get("formattedTotalWbp");
        return (node != null) ? node.asText() : "0.00";
    }

    public boolean isAccountInfoOk() {
        String accountName = getAccountName();
        String accountNumber = getAccountNumber();
        String bankCode = getBankCode();
        String tel = getTel();
        String registNumber = getResidentRegistrationNumber();

        // All five getters fall back to "", so this holds only when every bank and identity field
        // is present and non-empty.
        return ((accountName != null && accountName.length() > 0) &&
                (accountNumber != null && accountNumber.length() > 0) &&
                (bankCode != null && bankCode.length() > 0) &&
                (tel != null && tel.length() > 0) &&
                (registNumber != null && registNumber.length() > 0));
    }

    public boolean isDeniedToApplyTravelWriter() {
        // approvalTravelWriter is compared with one exact text here and in the two similar checks;
        // any other value, or none, makes all three false.
        JsonNode statusApproval = mNode.get("approvalTravelWriter");
        return statusApproval != null && statusApproval.asText().equals("denied");
    }

    public boolean isInfluencer() {
        JsonNode node = mNode.get("isInfluencer");
        return node != null && node.asBoolean();
    }

    public boolean isLogined() {
        // Logged in means a non-empty _id, which remove clears and set or reset restore.
        return !getId().equals("");
    }

    public boolean isTravelWriter() {
        JsonNode statusApproval = mNode.get("approvalTravelWriter");
        return statusApproval != null && statusApproval.asText().equals("yes");
    }

    public boolean isWaitApprovalTravelWriter() {
        JsonNode statusApproval = mNode.get("approvalTravelWriter");
        return statusApproval != null && statusApproval.asText().equals("waitingApproval");
    }

    public void print() {
        mNode.toString();
    }

    public void remove() {
        delete(Constants.PATH_INTERNAL_FILE_USER);
        mNode = new ObjectMapper().createObjectNode();
    }

    public void reset(BaseActivity activity, final DefaultEventListener<Void> listener) {
        String id = getId();

        // Without a stored _id, the activity handles the error and no request is sent.
        if (id.equals("")) {
            activity.handleException(new Exception("No User Id"));
            return;
        }

        Map<UUID, Object> params = new HashMap<>();
        params.put(MyPageRequester.MyInfo.PARAM_USERID, id);

        MyPageRequester.MyInfo info = new MyPageRequester.MyInfo(activity, params);
        info.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The new profile is saved before the listener runs; the listener is called only
                // on success, with null.
                User.this.set(response.nodeData);

                if (listener != null) {
                    listener.onEvent(null);
                }
            }
        });
    }

    /**
     * Writes first, then swaps the in-memory node, so the file and the cache hold the same data
     * afterwards.
     */
    public void set(JsonNode nodeData) {
        write(nodeData, Constants.PATH_INTERNAL_FILE_USER);
        mNode = (ObjectNode) nodeData;
    }

    public void setBackImage(JsonNode backImgInfo) {
        // Edits the current node in place, then rewrites the whole file through set; the other two
        // setters follow the same pattern.
        mNode.put("backImg", backImgInfo);
        set(mNode);
    }

    public void setNotiCnt(int cnt) {
        mNode.put("newMyNoticeCount", cnt);
        set(mNode);
    }

    public void setProfileImage(JsonNode profileImgInfo) {
        mNode.put("profileImg", profileImgInfo);
        set(mNode);
    }

    @Override
    public ObjectNode get() {
        return mNode;
    }

    /**
     * Same fetch as the activity version but with no activity. A missing _id is reported through
     * listener.onError, and request errors are forwarded the same way.
     */
    public void reset(final Requester.OnErrorRequestFinishListener listener) {
        String id = getId();

        if (id.equals("")) {

            if (listener != null) {
                listener.onError(new Exception("No User Id"));
            }
            return;
        }

        Map<UUID, Object> params = new HashMap<>();
        params.put(MyPageRequester.MyInfo.PARAM_USERID, id);

        MyPageRequester.MyInfo info = new MyPageRequester.MyInfo(null, params);
        info.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The profile is saved before the caller's onSuccess runs, so the caller already
                // sees the updated data.
                User.this.set(response.nodeData);

                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
