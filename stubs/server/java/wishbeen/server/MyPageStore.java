/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the my-page,
 * notification and setting endpoints. It works on the users, plans, posts, spots and devices of
 * the Store and keeps the notices (seed.json "myNotices") itself.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MyPageStore {

    private static final String SEED = "/wishbeen/server/seed.json";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Store store;
    private final Map<String, ObjectNode> notices = new LinkedHashMap<>();

    MyPageStore(Store store) {
        this.store = store;
        try (InputStream in = MyPageStore.class.getResourceAsStream(SEED)) {
            JsonNode list = Store.JSON.readTree(in).path("myNotices");
            long now = System.currentTimeMillis();
            for (int i = 0; i < list.size(); i++) {
                ObjectNode n = (ObjectNode) list.get(i).deepCopy();
                if (!store.users.containsKey(n.path("userId").asText())) {
                    throw new IllegalStateException("notice " + n.get("_id") + " names an unknown user");
                }
                n.put("createdAt", Store.iso(now - n.remove("daysAgo").asLong() * DAY - i * 60_000L));
                notices.put(n.get("_id").asText(), n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + SEED, e);
        }
    }

    private ObjectNode user(String id) {
        ObjectNode u = store.users.get(id);
        if (u == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such user: " + id);
        return u;
    }

    private static String needLogin(String userId) {
        if (userId == null) throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Please log in first.");
        return userId;
    }

    /*-----------------------------------------------------------------------*/
    /*   My page                                                             */
    /*-----------------------------------------------------------------------*/

    /** What GET users/id/&lt;id&gt; answers to the viewer (for checks). */
    public ObjectNode profile(String id, String viewer) {
        return store.accounts.userInfo(id, viewer);
    }

    /** GET bookmarks?userId=: the user's bookmarked plans, in the order they were bookmarked, newest first. */
    public ObjectNode bookmarks(Store.Params p, String viewer) {
        synchronized (store) {
            ObjectNode u = user(p.get("userId"));
            List<ObjectNode> list = new ArrayList<>();
            for (JsonNode id : u.path("bookmarks")) {
                ObjectNode plan = store.plans.get(id.asText());
                if (plan != null) list.add(0, plan);
            }
            return planPage(list, p, viewer);
        }
    }

    private ObjectNode planPage(List<ObjectNode> list, Store.Params p, String viewer) {
        String lang = Store.lang(p);
        int perPage = p.getInt("perPage", 20, 1, 100);
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        if ("latestCreated".equals(p.get("sortBy"))) {
            list.sort(Comparator.comparing((ObjectNode x) -> x.path("createdAt").asText()).reversed());
        }
        ObjectNode out = Store.JSON.createObjectNode();
        ArrayNode plans = out.putArray("plans");
        for (int i = pageNum * perPage; i < list.size() && i < (pageNum + 1) * perPage; i++) {
            plans.add(store.planStore.summary(list.get(i), lang, viewer));
        }
        if (p.isTrue("planCount")) out.put("planCount", list.size());
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Profile picture and cover                                           */
    /*-----------------------------------------------------------------------*/

    /**
     * POST profileUpload / background (multipart, part "files[]"): the image goes to the one
     * image store (PlanStore's, served under /img/) and, with commit=true, becomes the user's
     * profileImg / backImg. Answers the image node.
     */
    public JsonNode upload(String field, WishBeenServer.Request r) {
        JsonNode img = store.planStore.uploadPhotos(r.exchange, r.body, needLogin(r.userId)).get(0);
        synchronized (store) {
            if (r.params.isTrue("commit")) user(r.userId).set(field, img.deepCopy());
        }
        return img;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /*-----------------------------------------------------------------------*/
    /*   Notices                                                             */
    /*-----------------------------------------------------------------------*/

    /** GET mynotices: the session user's notices, newest first, paged by pageNum/perPage. */
    public ObjectNode myNotices(Store.Params p, String sessionUser) {
        String userId = needLogin(sessionUser);
        if (p.has("userId") && !userId.equals(p.get("userId"))) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Notices of another user cannot be read");
        }
        int perPage = p.getInt("perPage", 20, 1, 100);
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        synchronized (store) {
            List<ObjectNode> mine = mine(userId);
            mine.sort(Comparator.comparing((ObjectNode n) -> n.path("createdAt").asText()).reversed());
            ObjectNode out = Store.JSON.createObjectNode();
            ArrayNode list = out.putArray("myNotices");
            for (int i = pageNum * perPage; i < mine.size() && i < (pageNum + 1) * perPage; i++) {
                list.add(noticeOut(mine.get(i)));
            }
            out.put("newMyNoticeCount", unread(userId));
            return out;
        }
    }

    /** PUT mynotice/&lt;id&gt;: marks one of the session user's notices read; answers the unread count. */
    public ObjectNode confirm(String id, String sessionUser) {
        String userId = needLogin(sessionUser);
        synchronized (store) {
            ObjectNode n = notices.get(id);
            if (n == null || !userId.equals(n.path("userId").asText())) {
                throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such notice: " + id);
            }
            n.put("confirm", true);
            return count(userId);
        }
    }

    /** PUT user/mynotice {userId}: marks all the session user's notices read. */
    public ObjectNode confirmAll(JsonNode body, String sessionUser) {
        String userId = needLogin(sessionUser);
        if (body != null && body.hasNonNull("userId") && !userId.equals(body.get("userId").asText())) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Notices of another user cannot be changed");
        }
        synchronized (store) {
            for (ObjectNode n : mine(userId)) n.put("confirm", true);
            return count(userId);
        }
    }

    /** GET newmynotice/count. */
    public ObjectNode newCount(String sessionUser) {
        String userId = needLogin(sessionUser);
        synchronized (store) {
            return count(userId);
        }
    }

    /** The unread count. */
    private ObjectNode count(String userId) {
        ObjectNode out = Store.JSON.createObjectNode();
        out.put("newMyNoticeCount", unread(userId));
        return out;
    }

    /** The stored notice (for checks), or null. */
    public ObjectNode notice(String id) {
        synchronized (store) {
            ObjectNode n = notices.get(id);
            return n == null ? null : n.deepCopy();
        }
    }

    private List<ObjectNode> mine(String userId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode n : notices.values()) if (userId.equals(n.path("userId").asText())) out.add(n);
        return out;
    }

    /** The user's unread notices (also initdata's and users/id's newMyNoticeCount); the caller holds the store's lock. */
    int unread(String userId) {
        int n = 0;
        for (ObjectNode x : mine(userId)) if (!x.path("confirm").asBoolean()) n++;
        return n;
    }

    /** What NotificationListAdapter reads: type, linkKey, confirm, createdAt, content. */
    private ObjectNode noticeOut(ObjectNode n) {
        ObjectNode out = Store.JSON.createObjectNode();
        out.put("_id", n.get("_id").asText());
        out.put("type", n.path("type").asInt());
        out.put("linkKey", n.path("linkKey").asText());
        out.put("confirm", n.path("confirm").asBoolean());
        out.put("createdAt", n.path("createdAt").asText());
        ObjectNode content = out.putObject("content");
        content.put("titleText", n.path("titleText").asText());
        ArrayNode values = content.putArray("titleValues");
        String from = n.path("fromUserId").asText("");
        ObjectNode sender = store.users.get(from);
        if (sender != null) {
            values.add(sender.path("nickname").asText());
            if (sender.has("profileImg")) content.set("image", sender.get("profileImg").deepCopy());
        }
        for (JsonNode v : n.path("titleValues")) values.add(v.asText());
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Settings                                                            */
    /*-----------------------------------------------------------------------*/

    /** GET push/device?deviceId=: the registered device (user, token, isReceived). */
    public ObjectNode pushDevice(Store.Params p) {
        synchronized (store) {
            ObjectNode d = store.devices.get(p.get("deviceId"));
            if (d == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such device: " + p.get("deviceId"));
            return d.deepCopy();
        }
    }

    /** POST push/setting {deviceId, isReceived}. */
    public ObjectNode pushSetting(JsonNode body) {
        if (body == null || !body.path("isReceived").isBoolean()) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "isReceived (true or false) is required");
        }
        synchronized (store) {
            ObjectNode d = store.devices.get(body.path("deviceId").asText());
            if (d == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such device: " + body.path("deviceId").asText());
            d.put("isReceived", body.get("isReceived").asBoolean());
            d.put("updatedAt", Store.iso(System.currentTimeMillis()));
            return d.deepCopy();
        }
    }

    private static List<String> texts(JsonNode array) {
        List<String> out = new ArrayList<>();
        for (JsonNode v : array) out.add(v.asText());
        return out;
    }
}
