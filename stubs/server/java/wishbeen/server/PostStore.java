/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the community part
 * of the store. Posts (notes) with their likes and viewers (their comments and images are
 * PlanStore's), tag suggestions, link previews, campaign clicks and content reports. Reads and changes the Store's maps under the Store's lock.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static wishbeen.server.Store.ApiException;
import static wishbeen.server.Store.ERR_INVALID_PARAM;
import static wishbeen.server.Store.ERR_NOT_FOUND;
import static wishbeen.server.Store.ERR_NO_MEMBER_SESSION;
import static wishbeen.server.Store.JSON;

public final class PostStore {
    /** Refused: the user may not change what another wrote. */
    public static final int ERR_NOT_OWNER = 3;

    private final Store store;
    private final List<ObjectNode> reports = new ArrayList<>();
    private final Map<String, Integer> campaignClicks = new HashMap<>();
    private int nextId = 1;

    static void routes() {
        // the app asks for a post without a language: it is the app's, the w_lang cookie
        WishBeenServer.route("GET", "/note/*", r -> WishBeenServer.posts.note(r.seg(1), r.userId,
                Store.lang(WishBeenServer.cookie(r.exchange.getRequestHeaders(), "w_lang"))));
        WishBeenServer.route("POST", "/note", r -> WishBeenServer.posts.register(r.json(), r.userId));
        WishBeenServer.route("PUT", "/note/*", r -> WishBeenServer.posts.modify(r.seg(1), r.json(), r.userId));
        WishBeenServer.route("DELETE", "/note/*", r -> WishBeenServer.posts.delete(r.seg(1), r.userId));
        WishBeenServer.route("PUT", "/note/*/like", r -> WishBeenServer.posts.like(r.seg(1), r.json(), r.userId));
        WishBeenServer.route("GET", "/loaded/post/*", r -> WishBeenServer.posts.viewed(r.seg(2)));
        WishBeenServer.route("GET", "/camp/*", r -> WishBeenServer.posts.campaignClick(r.seg(1)));
        WishBeenServer.route("POST", "/noteimages", r -> WishBeenServer.store().spots().upload(r.exchange, r.body(), r.userId));
        WishBeenServer.route("GET", "/search/tags/suggest", r -> WishBeenServer.posts.suggestTags(r.params.get("text")));
        WishBeenServer.route("GET", "/preview", r -> WishBeenServer.posts.preview(r.params.get("url")));
        WishBeenServer.route("POST", "/contentReport", r -> WishBeenServer.posts.report(r.json(), r.userId));
    }

    PostStore(Store store) {
        this.store = store;
    }

    /*-----------------------------------------------------------------------*/
    /*   Posts                                                               */
    /*-----------------------------------------------------------------------*/

    /** GET note/<id>: the post as PostInfo reads it, with the reader's like and influencer share. */
    public ObjectNode note(String id, String userId, String lang) {
        synchronized (store) {
            ObjectNode post = post(id);
            return store.shareFields(noteOut(post, userId), post, userId, lang);
        }
    }

    /** POST note: a new post by the session user; answers the stored post. */
    public ObjectNode register(JsonNode body, String userId) {
        synchronized (store) {
            needLogin(userId);
            ObjectNode post = JSON.createObjectNode();
            String id = "post-n" + nextId++;
            post.put("_id", id);
            post.put("authorId", userId);
            fill(post, body);
            String now = Store.iso(System.currentTimeMillis());
            post.put("createdAt", now);
            post.put("updatedAt", now);
            post.putArray("likes");
            store.posts.put(id, post);
            return noteOut(post, userId);
        }
    }

    /** PUT note/<id>: the author's changes. */
    public ObjectNode modify(String id, JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode post = own(id, userId);
            fill(post, body);
            post.put("updatedAt", Store.iso(System.currentTimeMillis()));
            return noteOut(post, userId);
        }
    }

    /** DELETE note/<id>: the author removes the post. */
    public ObjectNode delete(String id, String userId) {
        synchronized (store) {
            own(id, userId);
            store.posts.remove(id);
            ObjectNode out = JSON.createObjectNode();
            out.put("_id", id);
            return out;
        }
    }

    /** PUT note/<id>/like {like}: adds or removes the session user's like. */
    public ObjectNode like(String id, JsonNode body, String userId) {
        synchronized (store) {
            needLogin(userId);
            ObjectNode post = post(id);
            if (body == null || !body.path("like").isBoolean()) {
                throw new ApiException(ERR_INVALID_PARAM, "like must be true or false");
            }
            ArrayNode likes = post.has("likes") ? (ArrayNode) post.get("likes") : post.putArray("likes");
            int at = indexOf(likes, userId);
            if (body.get("like").asBoolean() && at < 0) likes.add(userId);
            if (!body.get("like").asBoolean() && at >= 0) likes.remove(at);
            ObjectNode out = JSON.createObjectNode();
            out.put("likeCount", likes.size());
            out.put("isAlreadyLike", indexOf(likes, userId) >= 0);
            return out;
        }
    }

    /** GET loaded/post/<id>: one more view. */
    public ObjectNode viewed(String id) {
        synchronized (store) {
            ObjectNode post = post(id);
            post.put("viewCount", post.path("viewCount").asInt() + 1);
            ObjectNode out = JSON.createObjectNode();
            out.put("viewCount", post.get("viewCount").asInt());
            return out;
        }
    }

    /** GET camp/<id>: one more click on the ticket of a campaign's post. */
    public ObjectNode campaignClick(String campaignId) {
        synchronized (store) {
            boolean known = store.posts.values().stream().anyMatch(p -> campaignId.equals(p.path("cpId").asText()));
            if (!known) throw new ApiException(ERR_NOT_FOUND, "No such campaign: " + campaignId);
            campaignClicks.merge(campaignId, 1, Integer::sum);
            ObjectNode out = JSON.createObjectNode();
            out.put("_id", campaignId);
            out.put("clicks", campaignClicks.get(campaignId));
            return out;
        }
    }

    public int campaignClicks(String campaignId) {
        synchronized (store) {
            return campaignClicks.getOrDefault(campaignId, 0);
        }
    }

    /** The stored post, or null (for checks). */
    public ObjectNode storedPost(String id) {
        synchronized (store) {
            ObjectNode p = store.posts.get(id);
            return p == null ? null : p.deepCopy();
        }
    }

    /** Type, title, content, costs, tags and spot from the app's body; an empty post is refused. */
    private void fill(ObjectNode post, JsonNode body) {
        if (body == null || !body.isObject()) throw new ApiException(ERR_INVALID_PARAM, "A JSON object body is required");
        int type = body.path("type").asInt(-1);
        if (type < 0 || type > 5) throw new ApiException(ERR_INVALID_PARAM, "type must be 0 to 5");
        String title = body.path("title").asText("").trim();
        JsonNode content = body.path("content").isArray() ? body.get("content") : JSON.createArrayNode();
        JsonNode costs = body.path("costs").isArray() ? body.get("costs") : JSON.createArrayNode();
        if (title.isEmpty() && content.size() == 0 && costs.size() == 0) {
            throw new ApiException(ERR_INVALID_PARAM, "A post needs a title, content or costs");
        }
        for (JsonNode c : content) {
            String t = c.path("type").asText();
            if (!t.equals("html") && !t.equals("image") && !t.equals("preview")) {
                throw new ApiException(ERR_INVALID_PARAM, "Unknown content type: " + t);
            }
            if (t.equals("image") && !c.path("data").path("original").has("src")) {
                throw new ApiException(ERR_INVALID_PARAM, "An image must be uploaded first");
            }
        }
        for (JsonNode c : costs) {
            if (!c.has("moneyUsage") || !c.has("moneyType")) throw new ApiException(ERR_INVALID_PARAM, "A cost needs moneyUsage and moneyType");
        }
        String spotId = body.path("wroteAtSpot").isObject() ? body.get("wroteAtSpot").path("_id").asText()
                : body.path("wroteAtSpot").asText("");
        if (!spotId.isEmpty() && !store.spots.containsKey(spotId)) throw new ApiException(ERR_NOT_FOUND, "No such spot: " + spotId);
        post.put("type", type);
        post.put("title", title);
        post.set("content", content.deepCopy());
        post.set("costs", costs.deepCopy());
        post.set("tags", body.path("tags").isArray() ? body.get("tags").deepCopy() : JSON.createArrayNode());
        if (!spotId.isEmpty()) {
            post.put("wroteAtSpot", spotId);
            post.put("serviceType", store.spots.get(spotId).path("serviceType").asText());
        } else {
            post.remove("wroteAtSpot");
            ObjectNode city = body.path("location").has("city") ? store.cityByRegion(body.get("location").get("city").asText()) : null;
            if (!post.has("serviceType") || city != null) {
                post.put("serviceType", city == null ? "global" : city.get("serviceType").asText());
            }
        }
        if (body.path("location").isObject()) post.set("location", body.get("location").deepCopy());
        // What the lists show: the first text and the first image.
        ObjectNode main = JSON.createObjectNode();
        StringBuilder text = new StringBuilder();
        for (JsonNode c : content) {
            if (c.path("type").asText().equals("html")) {
                if (text.length() > 0) text.append('\n');
                text.append(c.path("data").asText().replaceAll("(?i)</p>\\s*<p[^>]*>", "\n").replaceAll("<[^>]*>", "").trim());
            } else if (c.path("type").asText().equals("image") && !main.has("image")) {
                main.set("image", c.get("data").deepCopy());
            }
        }
        main.put("text", text.toString());
        post.set("mainContent", main);
    }

    /** What PostInfo and PostItemView read. */
    private ObjectNode noteOut(ObjectNode post, String userId) {
        ObjectNode out = JSON.createObjectNode();
        String id = post.get("_id").asText();
        out.put("_id", id);
        out.put("type", post.path("type").asInt());
        out.put("title", post.path("title").asText());
        out.set("author", author(post.path("authorId").asText()));
        ArrayNode content;
        if (post.has("content")) {
            content = (ArrayNode) post.get("content").deepCopy();
        } else {
            content = JSON.createArrayNode();
            JsonNode main = post.path("mainContent");
            if (!main.path("text").asText().isEmpty()) {
                content.addObject().put("type", "html").put("data", "<p>" + main.get("text").asText() + "</p>");
            }
            if (main.has("image")) content.addObject().put("type", "image").set("data", main.get("image").deepCopy());
        }
        out.set("content", content);
        out.set("costs", post.has("costs") ? post.get("costs").deepCopy() : JSON.createArrayNode());
        out.set("tags", post.has("tags") ? post.get("tags").deepCopy() : JSON.createArrayNode());
        out.put("likeCount", post.path("likes").size());
        out.put("isAlreadyLike", userId != null && indexOf(post.path("likes"), userId) >= 0);
        out.put("commentCount", store.planStore.commentCount("note", id));
        out.put("viewCount", post.path("viewCount").asInt());
        out.put("serviceType", post.path("serviceType").asText());
        if (post.hasNonNull("wroteAtSpot")) {
            ObjectNode spot = store.spots.get(post.get("wroteAtSpot").asText());
            if (spot != null) {
                ObjectNode s = out.putObject("wroteAtSpot");
                s.put("_id", spot.get("_id").asText());
                s.put("name", spot.path("name").asText());
                s.put("cat1", spot.path("cat1").asInt());
                s.set("location", spot.path("location").deepCopy());
            }
        }
        if (post.has("commerce")) out.set("commerce", post.get("commerce").deepCopy());
        if (post.has("cpId")) out.put("cpId", post.get("cpId").asText());
        if (post.has("location")) out.set("location", post.get("location").deepCopy());
        out.put("createdAt", post.path("createdAt").asText());
        out.put("updatedAt", post.path("updatedAt").asText());
        return out;
    }

    private ObjectNode post(String id) {
        ObjectNode post = store.posts.get(id);
        if (post == null) throw new ApiException(ERR_NOT_FOUND, "No such post: " + id);
        return post;
    }

    private ObjectNode own(String id, String userId) {
        needLogin(userId);
        ObjectNode post = post(id);
        if (!userId.equals(post.path("authorId").asText())) throw new ApiException(ERR_NOT_OWNER, "Only the author may change this post");
        return post;
    }

    /*-----------------------------------------------------------------------*/
    /*   Tags, previews                                                      */
    /*-----------------------------------------------------------------------*/

    /** GET search/tags/suggest?text=: used tags (then the offered ones) that start with the text, most used first. */
    public ArrayNode suggestTags(String text) {
        synchronized (store) {
            String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
            Map<String, Integer> uses = new LinkedHashMap<>();
            for (ObjectNode post : store.posts.values()) {
                for (JsonNode tag : post.path("tags")) uses.merge(tag.asText(), 1, Integer::sum);
            }
            for (JsonNode group : store.postTags) {
                for (JsonNode lang : group.path("text").path("$i18n")) {
                    for (JsonNode tag : lang) uses.merge(tag.asText(), 0, Integer::sum);
                }
            }
            ArrayNode out = JSON.createArrayNode();
            if (t.isEmpty()) return out;
            uses.entrySet().stream()
                    .filter(e -> e.getKey().toLowerCase(Locale.ROOT).startsWith(t))
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                    .limit(10)
                    .forEach(e -> out.add(e.getKey()));
            return out;
        }
    }

    private static final Pattern APP_LINK = Pattern.compile("^/(plan|spot|post)/([^/?#]+)");
    private static final Pattern YOUTUBE = Pattern.compile("(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/|youtube\\.com/embed/)([A-Za-z0-9_-]{6,})");

    /** GET preview?url=: what a link in a post shows: the app's own plan/spot/post, a YouTube video or a website. */
    public ObjectNode preview(String url) {
        if (url == null || url.trim().isEmpty()) throw new ApiException(ERR_INVALID_PARAM, "url is required");
        String u = url.trim();
        URI uri;
        try {
            uri = new URI(u.contains("://") ? u : "http://" + u);
        } catch (java.net.URISyntaxException e) {
            throw new ApiException(ERR_INVALID_PARAM, "Not a URL: " + u);
        }
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        ObjectNode out = JSON.createObjectNode();
        out.put("url", u);
        Matcher yt = YOUTUBE.matcher(u);
        if (yt.find()) {
            out.put("type", "youtube");
            out.put("id", yt.group(1));
            return out;
        }
        Matcher app = APP_LINK.matcher(uri.getPath() == null ? "" : uri.getPath());
        if (host.matches("(www\\.)?tripplanner(-kr)?\\.example") && app.find()) {
            synchronized (store) {
                return appPreview(out, app.group(1), app.group(2));
            }
        }
        if (host.isEmpty()) throw new ApiException(ERR_INVALID_PARAM, "Not a URL: " + u);
        out.put("type", "website");
        out.put("title", host.startsWith("www.") ? host.substring(4) : host);
        out.put("description", uri.getPath() == null || uri.getPath().length() <= 1 ? "" : uri.getPath());
        return out;
    }

    private ObjectNode appPreview(ObjectNode out, String type, String id) {
        out.put("type", type);
        out.put("id", id);
        ObjectNode data = out.putObject("data");
        if (type.equals("plan")) {
            ObjectNode plan = store.plans.get(id);
            if (plan == null || !plan.path("isPublic").asBoolean(true)) throw new ApiException(ERR_NOT_FOUND, "No such plan: " + id);
            out.put("title", plan.path("name").asText());
            if (plan.has("planImg")) out.set("image", plan.get("planImg").deepCopy());
            List<String> countries = new ArrayList<>();
            for (JsonNode cc : plan.path("countries")) countries.add(cc.asText());
            data.put("country", String.join(", ", countries));
            data.put("maxDay", plan.path("maxDay").asInt());
            data.put("tourState", plan.path("afterTravel").asBoolean() ? "After the trip" : "Before the trip");
        } else if (type.equals("spot")) {
            ObjectNode spot = store.spots.get(id);
            if (spot == null) throw new ApiException(ERR_NOT_FOUND, "No such spot: " + id);
            out.put("title", spot.path("name").asText());
            out.put("description", spot.path("shortDesc").asText());
            if (spot.path("spotImages").size() > 0) out.set("image", spot.get("spotImages").get(0).deepCopy());
            data.put("cat1", spot.path("cat1").asInt());
            data.put("city", spot.path("location").path("address").asText());
            data.put("popularity", spot.path("popularity").asInt());
            int notes = 0;
            for (ObjectNode p : store.posts.values()) if (id.equals(p.path("wroteAtSpot").asText())) notes++;
            data.put("noteCount", notes);
        } else {
            ObjectNode post = store.posts.get(id);
            if (post == null) throw new ApiException(ERR_NOT_FOUND, "No such post: " + id);
            out.put("title", post.path("title").asText());
            out.put("description", post.path("mainContent").path("text").asText());
            if (post.path("mainContent").has("image")) out.set("image", post.get("mainContent").get("image").deepCopy());
            data.put("nickname", nickname(post.path("authorId").asText()));
            data.put("type", post.path("type").asInt());
        }
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Reports                                                             */
    /*-----------------------------------------------------------------------*/

    /** POST contentReport {targetType note|plan, targetId, type, detail}. */
    public ObjectNode report(JsonNode body, String userId) {
        synchronized (store) {
            if (body == null || !body.isObject()) throw new ApiException(ERR_INVALID_PARAM, "A JSON object body is required");
            String targetType = body.path("targetType").asText("");
            String targetId = body.path("targetId").asText("");
            if (targetType.equals("note")) post(targetId);
            else if (targetType.equals("plan")) {
                if (!store.plans.containsKey(targetId)) throw new ApiException(ERR_NOT_FOUND, "No such plan: " + targetId);
            } else throw new ApiException(ERR_INVALID_PARAM, "Unknown targetType: " + targetType);
            if (!body.has("type")) throw new ApiException(ERR_INVALID_PARAM, "type is required");
            ObjectNode report = JSON.createObjectNode();
            report.put("_id", "report-" + (reports.size() + 1));
            report.put("targetType", targetType);
            report.put("targetId", targetId);
            report.set("type", body.get("type").deepCopy());
            report.put("detail", body.path("detail").asText(""));
            if (userId != null) report.put("reporter", userId);
            report.put("createdAt", Store.iso(System.currentTimeMillis()));
            reports.add(report);
            return report.deepCopy();
        }
    }

    /** The reports received so far, oldest first. */
    public List<ObjectNode> reports() {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode r : reports) out.add(r.deepCopy());
            return out;
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Helpers                                                             */
    /*-----------------------------------------------------------------------*/

    private static void needLogin(String userId) {
        if (userId == null) throw new ApiException(ERR_NO_MEMBER_SESSION, "Please log in");
    }

    private ObjectNode author(String userId) {
        ObjectNode out = JSON.createObjectNode();
        ObjectNode user = store.users.get(userId);
        out.put("_id", userId);
        out.put("nickname", nickname(userId));
        if (user != null && user.has("profileImg")) out.set("profileImg", user.get("profileImg").deepCopy());
        return out;
    }

    private String nickname(String userId) {
        ObjectNode user = store.users.get(userId);
        return user == null ? "" : user.path("nickname").asText();
    }

    private static int indexOf(JsonNode array, String value) {
        for (int i = 0; i < array.size(); i++) if (array.get(i).asText().equals(value)) return i;
        return -1;
    }
}
