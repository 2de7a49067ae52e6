/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the plan endpoints
 * (list, detail, create, like, bookmark, copy, influencer share, viewer count), comments on plans
 * and posts, and the Facebook comments of a plan's posts. It works on the Store's plans and users
 * (locking the Store) and keeps comments and Facebook posts of its own, seeded from seed.json.
 *
 * A stored plan keeps the Store's fields (authorId, afterTravel, isPublic, themes, likes,
 * serviceTypes, countries, maxDay, planImg, createdAt) plus the fields of the app's plan JSON as
 * PlanInfo reads them (startDay, persons, aMessage, detailIntroduction, majorLocation
 * {city, cc, loc {coordinates [lng, lat]}}, facebookPostIds, events: one array per day of events
 * {type "spot"|"my-spot"|"manual"|"google", time, duration, description, location, costs
 * [{type, money, moneyType}], notes [posts], spot {_id}}), and scraps, sharedBy, queryCount.
 * detail() answers the app's shape; fromApp() takes the app's fields back into a stored plan.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlanStore {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Facebook comments per page, as the Graph API pages them. */
    static final int FB_PAGE = 5;

    private final Store store;
    private final Map<String, ObjectNode> comments = new LinkedHashMap<>();
    private final Map<String, ObjectNode> fbPosts = new LinkedHashMap<>();
    private int nextId = 1;

    PlanStore(Store store, ObjectNode seed, long now) {
        this.store = store;
        JsonNode list = seed.path("comments");
        for (int i = 0; i < list.size(); i++) {
            ObjectNode c = (ObjectNode) list.get(i).deepCopy();
            String at = Store.iso(now - c.remove("daysAgo").asLong() * DAY + i * 60_000L);
            c.put("createdAt", at);
            if (!c.has("rct")) c.put("rct", c.get("_id").asText());
            else c.put("cct", at);
            comments.put(c.get("_id").asText(), c);
        }
        seed.path("fbPosts").fields().forEachRemaining(e -> fbPosts.put(e.getKey(), (ObjectNode) e.getValue().deepCopy()));
    }

    private String newId(String prefix) {
        return prefix + "-n" + (nextId++) + "-" + Long.toString(System.nanoTime() % 100000, 36);
    }

    private ObjectNode user(String userId) {
        if (userId == null) throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Please log in first.");
        return store.users.get(userId);
    }

    private ObjectNode plan(String id, String viewer) {
        ObjectNode plan = id == null ? null : store.plans.get(id);
        if (plan == null || (!plan.path("isPublic").asBoolean(true) && !plan.path("authorId").asText().equals(viewer))) {
            throw new Store.ApiException(Store.ERR_NOT_FOUND, "The plan does not exist.");
        }
        return plan;
    }

    /*-----------------------------------------------------------------------*/
    /*   Plans                                                               */
    /*-----------------------------------------------------------------------*/

    /**
     * GET plans: PlanRequester.List (searchByRegion, searchByContent, sortBy, searchByDate, themes
     * (repeated), minDay, maxDay, isTourAfter, notPlanId, spotId, recommendPlansByLatLng[lat|lng],
     * pageNum, perPage) and UserList (ownerId: also the owner's private plans for the owner).
     * Answers {"plans": [...], "count": all that matched}.
     */
    public ObjectNode list(Store.Params p, List<String> themes, String viewer) {
        synchronized (store) {
            String lang = Store.lang(p);
            String owner = p.get("ownerId");
            String region = p.get("searchByRegion");
            ObjectNode city = Store.isEmpty(region) ? null : store.cityByRegion(region);
            boolean noCity = !Store.isEmpty(region) && city == null;
            String text = p.get("searchByContent");
            int days = Store.checkDays(p.get("searchByDate"));
            long since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * DAY;
            Integer minDay = p.getIntOrNull("minDay"), maxDay = p.getIntOrNull("maxDay");
            String after = p.get("isTourAfter");
            String notId = p.get("notPlanId");
            String spotId = p.get("spotId");
            String lat = p.get("recommendPlansByLatLng[lat]"), lng = p.get("recommendPlansByLatLng[lng]");
            List<ObjectNode> hits = new ArrayList<>();
            for (ObjectNode plan : store.plans.values()) {
                boolean mine = plan.path("authorId").asText().equals(viewer);
                if (!Store.isEmpty(owner)) {
                    if (!owner.equals(plan.path("authorId").asText()) || (!mine && !isPublic(plan))) continue;
                } else if (!isPublic(plan)) continue;
                if (noCity) continue;
                if (city != null) {
                    boolean here = false;
                    for (JsonNode st : plan.path("serviceTypes")) here |= Store.inCity(city, st.asText());
                    if (!here) continue;
                }
                if (!Store.matches(text, plan.path("name").asText(), store.countriesText(plan, lang),
                        store.nickname(plan.path("authorId").asText()), plan.path("aMessage").asText())) continue;
                if (Store.createdAt(plan) < since) continue;
                int max = plan.path("maxDay").asInt();
                if (minDay != null && max < minDay) continue;
                if (maxDay != null && max > maxDay) continue;
                if (!Store.isEmpty(after) && plan.path("afterTravel").asBoolean() != Boolean.parseBoolean(after)) continue;
                if (!themes.isEmpty()) {
                    boolean any = false;
                    for (String t : themes) any |= Store.hasText(plan.path("themes"), t);
                    if (!any) continue;
                }
                if (!Store.isEmpty(notId) && notId.equals(plan.get("_id").asText())) continue;
                if (!Store.isEmpty(spotId) && !spotIds(plan).contains(spotId)) continue;
                hits.add(plan);
            }
            Comparator<ObjectNode> newest = Comparator.comparing(Store::createdAt, Comparator.reverseOrder());
            Comparator<ObjectNode> order;
            String sortBy = p.get("sortBy") == null ? "popular" : p.get("sortBy");
            if (!Store.isEmpty(lat) && !Store.isEmpty(lng)) {
                double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
                order = Comparator.comparingDouble(x -> distance(x, la, ln));
            } else {
                switch (sortBy) {
                    case "popular":
                        order = Comparator.<ObjectNode>comparingInt(x -> -x.path("likes").size()).thenComparing(newest);
                        break;
                    case "useful":
                        order = Comparator.<ObjectNode>comparingInt(x -> -(x.path("scraps").size() + bookmarkCount(x)))
                                .thenComparingInt(x -> -x.path("likes").size()).thenComparing(newest);
                        break;
                    case "latestCreated":
                    case "latest":
                        order = newest;
                        break;
                    default:
                        throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Unknown sortBy: " + sortBy);
                }
            }
            hits.sort(order.thenComparing(x -> x.get("_id").asText()));
            int perPage = p.getInt("perPage", 20, 1, 100);
            int pageNum = p.getInt("pageNum", 0, 0, 100_000);
            ObjectNode out = Store.JSON.createObjectNode();
            ArrayNode list = out.putArray("plans");
            for (int i = pageNum * perPage; i < hits.size() && i < (pageNum + 1) * perPage; i++) {
                list.add(summary(hits.get(i), lang, viewer));
            }
            out.put("count", hits.size());
            return out;
        }
    }

    private static boolean isPublic(ObjectNode plan) {
        return plan.path("isPublic").asBoolean(true);
    }

    private static double distance(ObjectNode plan, double lat, double lng) {
        JsonNode c = plan.path("majorLocation").path("loc").path("coordinates");
        if (c.size() != 2) return Double.MAX_VALUE;
        return SpotStore.meters(lat, lng, c.get(1).asDouble(), c.get(0).asDouble());
    }

    private List<String> spotIds(ObjectNode plan) {
        List<String> ids = new ArrayList<>();
        for (JsonNode day : plan.path("events")) {
            for (JsonNode e : day) if (e.has("spot")) ids.add(e.path("spot").path("_id").asText());
        }
        return ids;
    }

    private int bookmarkCount(ObjectNode plan) {
        int n = 0;
        String id = plan.get("_id").asText();
        for (ObjectNode u : store.users.values()) if (Store.hasText(u.path("bookmarks"), id)) n++;
        return n;
    }

    int commentCount(String type, String id) {
        int n = 0;
        for (ObjectNode c : comments.values()) {
            if (type.equals(c.path("discussionType").asText()) && id.equals(c.path("discussionId").asText())) n++;
        }
        return n;
    }

    /** What a plan list row (PlanListItemView, PreviewPlanView) reads. */
    ObjectNode summary(ObjectNode plan, String lang, String viewer) {
        ObjectNode out = detail(plan, lang, viewer);
        out.remove("events");
        return out;
    }

    /** The plan as PlanInfo reads it, for the given viewer. */
    private ObjectNode detail(ObjectNode plan, String lang, String viewer) {
        ObjectNode out = plan.deepCopy();
        String id = plan.get("_id").asText();
        for (String f : new String[]{"authorId", "likes", "scraps", "sharedBy", "afterTravel", "isPublic", "themes"}) out.remove(f);
        ObjectNode author = store.author(plan.path("authorId").asText());
        author.put("user_id", author.get("_id").asText());
        out.set("user", author);
        out.set("author", author.deepCopy());
        boolean after = plan.path("afterTravel").asBoolean();
        out.put("isTourAfter", after);
        out.put("afterTravel", after);
        out.put("tourState", Store.localize(store.labels.path("tourState").path(after ? "after" : "before"), lang).asText());
        out.put("publish", isPublic(plan));
        out.put("isPublic", isPublic(plan));
        out.set("tags", plan.path("themes").deepCopy());
        out.set("themes", plan.path("themes").deepCopy());
        out.put("countriesText", store.countriesText(plan, lang));
        out.put("likeCount", plan.path("likes").size());
        out.put("bookMarkCount", bookmarkCount(plan));
        out.put("scrapCount", plan.path("scraps").size());
        out.put("commentCount", commentCount("plan", id));
        out.put("queryCount", plan.path("queryCount").asInt());
        out.put("alreadyLiked", viewer != null && Store.hasText(plan.path("likes"), viewer));
        out.put("alreadyBookMarked", viewer != null && Store.hasText(store.users.get(viewer).path("bookmarks"), id));
        ArrayNode scrapInfo = out.putArray("scrapInfo");
        if (viewer != null) {
            for (ObjectNode copy : store.plans.values()) {
                if (id.equals(copy.path("parentId").asText()) && viewer.equals(copy.path("authorId").asText())) {
                    scrapInfo.addObject().put("_id", copy.get("_id").asText());
                }
            }
        }
        ObjectNode authorUser = store.users.get(plan.path("authorId").asText());
        out.put("authorLabel", authorUser != null && "yes".equals(authorUser.path("approvalTravelWriter").asText())
                ? Store.localize(store.labels.path("authorLabel").path("travelWriter"), lang).asText() : "");
        store.shareFields(out, plan, viewer, lang);
        out.put("writePublishButtonText", Store.localize(store.labels.path("writePublishButtonText"), lang).asText());
        if (!out.has("startDay")) out.put("startDay", plan.path("createdAt").asText().substring(0, 10));
        ArrayNode days = out.putArray("events");
        int spots = 0, notes = 0;
        double usd = 0;
        for (JsonNode day : plan.path("events")) {
            ArrayNode d = days.addArray();
            for (JsonNode e : day) {
                ObjectNode ev = (ObjectNode) e.deepCopy();
                // the app finds an event by its (1-based) day and time, and sends a spot back by spotId
                ev.put("day", days.size());
                if (ev.has("spot")) {
                    ev.put("spotId", ev.path("spot").path("_id").asText());
                    ev.set("spot", spotOfEvent(ev.path("spot").path("_id").asText(), ev.get("spot"), lang));
                    spots++;
                }
                notes += ev.path("notes").size();
                for (JsonNode cost : ev.path("costs")) usd += toUsd(cost);
                d.add(ev);
            }
        }
        out.put("spotCount", spots);
        out.put("noteCount", notes);
        out.put("totalUsdCost", Math.round(usd * 100) / 100.0);
        return out;
    }

    private double toUsd(JsonNode cost) {
        double money = cost.path("money").asDouble();
        JsonNode from = store.currency(cost.path("moneyType").asInt());
        JsonNode usd = store.currency(2);
        if (from == null || usd == null) return 0;
        return money / from.path("exchangeRate").asDouble() * usd.path("exchangeRate").asDouble();
    }

    /** A plan event's spot as SpotInfo reads it: the stored spot, or what the event holds. */
    private ObjectNode spotOfEvent(String spotId, JsonNode given, String lang) {
        ObjectNode s = store.spots.get(spotId);
        if (s == null) return (ObjectNode) given.deepCopy();
        ObjectNode out = store.spotOut(s, lang);
        out.put("category2Name", store.category2Name(s.path("cat2").asText(), lang));
        // the point the maps and the download's static maps read: location.loc {coordinates [lng, lat]}
        ObjectNode loc = (ObjectNode) out.path("location");
        if (out.has("location")) loc.putObject("loc").put("type", "Point").putArray("coordinates")
                .add(loc.path("lng").asDouble()).add(loc.path("lat").asDouble());
        return out;
    }

    /** GET plan?id=: the plan for the session user (a private plan only for its author). */
    public ObjectNode get(Store.Params p, String viewer) {
        synchronized (store) {
            return detail(plan(p.get("id"), viewer), Store.lang(p), viewer);
        }
    }

    /**
     * Takes the app's plan fields (name, tags, startDay, maxDay, isTourAfter, persons, publish,
     * aMessage, detailIntroduction, planImg, events, majorLocation) into a stored plan; events are
     * kept with a spot event's spot reduced to its _id when the spot is stored. Checks the name.
     */
    public void fromApp(ObjectNode plan, JsonNode body) {
        if (body.has("name")) {
            if (body.path("name").asText("").trim().isEmpty()) {
                throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Please enter the plan name.");
            }
            plan.put("name", body.get("name").asText());
        }
        if (body.has("tags")) plan.set("themes", body.get("tags").deepCopy());
        if (body.has("startDay")) plan.put("startDay", body.get("startDay").asText());
        if (body.has("maxDay")) {
            int max = body.get("maxDay").asInt();
            if (max < 1 || max > 365) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "maxDay must be between 1 and 365");
            plan.put("maxDay", max);
        }
        if (body.hasNonNull("isTourAfter")) plan.put("afterTravel", body.get("isTourAfter").asBoolean());
        if (body.hasNonNull("publish")) plan.put("isPublic", body.get("publish").asBoolean());
        for (String f : new String[]{"persons", "aMessage", "detailIntroduction", "planImg", "majorLocation", "countries"}) {
            if (body.hasNonNull(f)) plan.set(f, body.get(f).deepCopy());
        }
        if (body.has("events")) {
            // the app sends its notes without author and counts: a known note is kept as stored
            java.util.Map<String, JsonNode> storedNotes = new java.util.HashMap<>();
            for (JsonNode day : plan.path("events")) for (JsonNode e : day) for (JsonNode n : e.path("notes")) storedNotes.put(n.path("_id").asText(), n);
            ArrayNode days = Store.JSON.createArrayNode();
            for (JsonNode day : body.get("events")) {
                ArrayNode d = days.addArray();
                for (JsonNode e : day) {
                    ObjectNode ev = (ObjectNode) e.deepCopy();
                    String spotId = ev.has("spotId") ? ev.remove("spotId").asText() : ev.path("spot").path("_id").asText("");
                    if (store.spots.containsKey(spotId)) ev.putObject("spot").put("_id", spotId);
                    for (String f : new String[]{"day", "category", "category2"}) ev.remove(f);
                    // a post added to the event comes with cmd "insert": it becomes a post of the
                    // plan's author, written at this plan's day and time; other commands are dropped
                    ArrayNode notes = Store.JSON.createArrayNode();
                    for (JsonNode note : ev.path("notes")) {
                        if (note.isObject() && "insert".equals(((ObjectNode) note).path("cmd").asText())) {
                            ObjectNode at = Store.JSON.createObjectNode().put("_id", plan.get("_id").asText());
                            at.putObject("noteInfo").put("day", days.size()).put("time", ev.path("time").asInt()).put("type", ev.path("type").asText());
                            ObjectNode post = WishBeenServer.posts.register(note, plan.path("authorId").asText());
                            store.posts.get(post.get("_id").asText()).set("wroteAtPlan", at.deepCopy());
                            note = post.set("wroteAtPlan", at);
                        }
                        if (note.isObject()) ((ObjectNode) note).remove("cmd");
                        notes.add(storedNotes.getOrDefault(note.path("_id").asText(), note));
                    }
                    if (ev.has("notes")) ev.set("notes", notes);
                    d.add(ev);
                }
            }
            plan.set("events", days);
        }
        int max = plan.path("maxDay").asInt(1);
        ArrayNode days = plan.has("events") ? (ArrayNode) plan.get("events") : plan.putArray("events");
        while (days.size() < max) days.addArray();
    }

    /** POST plan {name, tags, startDay, maxDay, isTourAfter, persons, publish, ver}: a new plan of the session user. */
    public ObjectNode create(JsonNode body, String userId, String lang) {
        synchronized (store) {
            user(userId);
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            if (!body.has("name")) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Please enter the plan name.");
            ObjectNode plan = Store.JSON.createObjectNode();
            plan.put("_id", newId("plan"));
            plan.put("name", "");
            plan.put("authorId", userId);
            plan.putArray("serviceTypes");
            plan.putArray("countries");
            plan.put("maxDay", 1);
            plan.putArray("themes");
            plan.putArray("likes");
            fromApp(plan, body);
            plan.put("ver", body.path("ver").asInt(1));
            String now = Store.iso(System.currentTimeMillis());
            plan.put("createdAt", now);
            plan.put("updatedAt", now);
            store.plans.put(plan.get("_id").asText(), plan);
            return detail(plan, lang, userId);
        }
    }

    /** POST planlike {planId}: the session user likes the plan once. */
    public ObjectNode like(JsonNode body, String userId) {
        synchronized (store) {
            user(userId);
            ObjectNode plan = plan(body == null ? null : body.path("planId").asText(null), userId);
            ArrayNode likes = plan.has("likes") ? (ArrayNode) plan.get("likes") : plan.putArray("likes");
            if (Store.hasText(likes, userId)) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "You already recommended this plan.");
            likes.add(userId);
            return Store.JSON.createObjectNode().put("likeCount", likes.size());
        }
    }

    /** POST|DELETE bookmark/<planId>: adds the plan to, or removes it from, the session user's bookmarks. */
    public ObjectNode bookmark(String planId, boolean add, String userId) {
        synchronized (store) {
            ObjectNode user = user(userId);
            plan(planId, userId);
            ArrayNode marks = user.has("bookmarks") ? (ArrayNode) user.get("bookmarks") : user.putArray("bookmarks");
            for (int i = marks.size() - 1; i >= 0; i--) if (marks.get(i).asText().equals(planId)) marks.remove(i);
            if (add) marks.add(planId);
            return Store.JSON.createObjectNode().put("bookMarkCount", bookmarkCount(store.plans.get(planId)));
        }
    }

    /** POST planscrap {parentId}: a private copy of the plan for the session user, counted on the parent. */
    public ObjectNode scrap(JsonNode body, String userId, String lang) {
        synchronized (store) {
            ObjectNode user = user(userId);
            ObjectNode parent = plan(body == null ? null : body.path("parentId").asText(null), userId);
            String parentId = parent.get("_id").asText();
            ObjectNode copy = parent.deepCopy();
            copy.put("_id", newId("plan"));
            copy.put("authorId", userId);
            copy.put("parentId", parentId);
            copy.put("isPublic", false);
            copy.putArray("likes");
            for (String f : new String[]{"scraps", "sharedBy", "queryCount", "facebookPostIds"}) copy.remove(f);
            String now = Store.iso(System.currentTimeMillis());
            copy.put("createdAt", now);
            copy.put("updatedAt", now);
            store.plans.put(copy.get("_id").asText(), copy);
            (parent.has("scraps") ? (ArrayNode) parent.get("scraps") : parent.putArray("scraps")).add(userId);
            ArrayNode scrapPlans = user.has("scrapPlans") ? (ArrayNode) user.get("scrapPlans") : user.putArray("scrapPlans");
            if (!Store.hasText(scrapPlans, parentId)) scrapPlans.add(parentId);
            return detail(copy, lang, userId);
        }
    }

    /** POST sharedByInfluencer {cType plan|spot|post, cId}: an influencer's share of the content is recorded. */
    public ObjectNode sharedByInfluencer(JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode user = user(userId);
            if (!user.path("isInfluencer").asBoolean()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Only influencers can share for revenue.");
            String type = body == null ? "" : body.path("cType").asText(""), id = body == null ? null : body.path("cId").asText(null);
            ObjectNode item = type.equals("plan") ? plan(id, userId) : type.equals("spot") ? store.spots.get(id) : type.equals("post") ? store.posts.get(id) : null;
            if (item == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "Nothing to share: " + type + " " + id);
            ArrayNode by = item.has("sharedBy") ? (ArrayNode) item.get("sharedBy") : item.putArray("sharedBy");
            if (!Store.hasText(by, userId)) by.add(userId);
            ObjectNode out = Store.JSON.createObjectNode();
            out.put("cType", type);
            out.put("cId", item.get("_id").asText());
            return out;
        }
    }

    /** GET loaded/plan/<id>: one more view of the plan. */
    public ObjectNode viewed(String planId, String userId) {
        synchronized (store) {
            ObjectNode plan = plan(planId, userId);
            plan.put("queryCount", plan.path("queryCount").asInt() + 1);
            return Store.JSON.createObjectNode().put("queryCount", plan.get("queryCount").asInt());
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Editing one's own plan                                              */
    /*-----------------------------------------------------------------------*/

    /** The session user's own plan, or an error. */
    private ObjectNode myPlan(String id, String userId) {
        user(userId);
        ObjectNode plan = id == null ? null : store.plans.get(id);
        if (plan == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "The plan does not exist.");
        if (!userId.equals(plan.path("authorId").asText())) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Only the plan's author can change it.");
        }
        return plan;
    }

    private static String idOf(JsonNode body) {
        if (body == null || body.path("id").asText("").isEmpty()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "id is required");
        return body.get("id").asText();
    }

    /** PUT plan?id=: the whole plan as PlanTransactionHelper sends it (events, basic info, intro). */
    public ObjectNode update(Store.Params p, JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode plan = myPlan(p.get("id"), userId);
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            fromApp(plan, body);
            plan.put("updatedAt", Store.iso(System.currentTimeMillis()));
            return detail(plan, Store.lang(p), userId);
        }
    }

    /** PUT plan/image {id, planImg}: the plan's cover. */
    public ObjectNode setImage(JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode plan = myPlan(idOf(body), userId);
            JsonNode img = body.get("planImg");
            if (img == null || !img.has("original")) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "planImg is required");
            plan.set("planImg", img.deepCopy());
            return (ObjectNode) img.deepCopy();
        }
    }

    /** PUT plan/publish {id, publish}. */
    public ObjectNode publish(JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode plan = myPlan(idOf(body), userId);
            if (!body.hasNonNull("publish")) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "publish is required");
            plan.put("isPublic", body.get("publish").asBoolean());
            return Store.JSON.createObjectNode().put("_id", plan.get("_id").asText()).put("publish", isPublic(plan));
        }
    }

    /** PUT plan/publishForPvr {id, statePublishForPVR}: approved travel writers only; w(ait) or s(top). */
    public ObjectNode publishForRevenue(JsonNode body, String userId) {
        synchronized (store) {
            ObjectNode plan = myPlan(idOf(body), userId);
            if (!"yes".equals(store.users.get(userId).path("approvalTravelWriter").asText())) {
                throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Only approved travel writers can publish for revenue.");
            }
            String state = body.path("statePublishForPVR").asText("");
            if (!state.equals("w") && !state.equals("s")) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "statePublishForPVR must be w or s");
            plan.put("statePublishForPVR", state);
            return Store.JSON.createObjectNode().put("_id", plan.get("_id").asText()).put("statePublishForPVR", state);
        }
    }

    /** DELETE plan/<id>: the plan goes, and with it from every user's bookmarks. */
    public ObjectNode delete(String planId, String userId) {
        synchronized (store) {
            myPlan(planId, userId);
            store.plans.remove(planId);
            for (ObjectNode u : store.users.values()) {
                JsonNode marks = u.path("bookmarks");
                for (int i = marks.size() - 1; i >= 0; i--) if (marks.get(i).asText().equals(planId)) ((ArrayNode) marks).remove(i);
            }
            return Store.JSON.createObjectNode().put("_id", planId);
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Images: every upload, and serving (GET /img/...)                    */
    /*-----------------------------------------------------------------------*/

    /** Path (outside /api) the images are served from; also the DEV thumbnail host. */
    static final String IMAGE_CONTEXT = "/img";
    private final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The one reader of uploads (POST planphotos, spotimages, noteimages, profileUpload,
     * background; multipart): stores each file part, an image, in the one image store served
     * under /img/; answers [{original:{src,width,height}}].
     */
    public ArrayNode uploadPhotos(com.sun.net.httpserver.HttpExchange ex, byte[] body, String userId) {
        synchronized (store) {
            user(userId);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A multipart body is required");
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        ArrayNode out = Store.JSON.createArrayNode();
        int pos = MyPageStore.indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headEnd = MyPageStore.indexOf(body, blank, pos);
            int next = MyPageStore.indexOf(body, boundary, pos + boundary.length);
            if (headEnd < 0 || next < 0) break;
            if (new String(body, pos, headEnd - pos, java.nio.charset.StandardCharsets.ISO_8859_1).contains("filename=")) {
                int end = next - 2;
                // the app's client ends its last part with one line break more than the closing delimiter's
                if (body.length > next + boundary.length && body[next + boundary.length] == '-' && end - 2 >= headEnd + 4
                        && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                out.add(saveImage(java.util.Arrays.copyOfRange(body, headEnd + 4, end)));
            }
            pos = next;
        }
        if (out.size() == 0) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "No file in the upload");
        return out;
    }

    private ObjectNode saveImage(byte[] file) {
        java.awt.image.BufferedImage read;
        try {
            read = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
        } catch (java.io.IOException e) {
            read = null;
        }
        if (read == null) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "The file is not an image");
        String name = newId("img");
        images.put(name, file);
        ObjectNode img = Store.JSON.createObjectNode();
        img.putObject("original").put("src", "http://localhost:" + WishBeenServer.PORT + IMAGE_CONTEXT + "/" + name)
                .put("width", read.getWidth()).put("height", read.getHeight());
        return img;
    }

    /**
     * GET /img/[size/|signature/dimension/smart/]source: an uploaded image by the source's file
     * name, with the type of its bytes, else a plain generated placeholder (the seed's images
     * name hosts nobody serves here).
     */
    void serveImage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = images.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) data = placeholder();
        java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(
                javax.imageio.ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(data)));
        WishBeenServer.send(ex, 200, readers.next().getOriginatingProvider().getMIMETypes()[0], data);
    }

    /** Path of Google's Static Maps API, which this server stands in for when a request reaches it. */
    static final String STATIC_MAP_CONTEXT = "/maps/api/staticmap";

    /**
     * GET /maps/api/staticmap?size=WxH&markers=color:..|label:n|lat,lng...: a plain map picture of
     * the asked size, the markers as dots placed within their bounds.
     */
    static void serveStaticMap(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        // Google's Static Maps API requires the size parameter and answers an error without it.
        // Here a missing or malformed size falls back to 320 by 160. Each side is capped at 640,
        // as in Google's standard use.
        int w = 320, h = 160;
        List<double[]> points = new ArrayList<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String v = java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), java.nio.charset.StandardCharsets.UTF_8);
            if (pair.startsWith("size=") && v.matches("\\d+x\\d+")) {
                w = Math.min(640, Integer.parseInt(v.split("x")[0]));
                h = Math.min(640, Integer.parseInt(v.split("x")[1]));
            } else if (pair.startsWith("markers=")) {
                // Google geocodes a marker given as an address and draws it. Here only the text
                // after the last "|" is read, and a marker whose value does not parse as "lat,lng"
                // is left out of the picture.
                String[] ll = v.substring(v.lastIndexOf('|') + 1).split(",");
                try {
                    points.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
                } catch (RuntimeException notAPoint) {
                    // a marker given by address: not placed
                }
            }
        }
        // Google draws real map tiles, can answer in several formats and honours center, zoom and
        // each marker's color and label. This stub ignores those parameters, paints a flat
        // background with same-coloured dots spread over the markers' bounds, and always answers
        // PNG.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xe8eef0));
        g.fillRect(0, 0, w, h);
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (double[] pt : points) {
            minLat = Math.min(minLat, pt[0]); maxLat = Math.max(maxLat, pt[0]);
            minLng = Math.min(minLng, pt[1]); maxLng = Math.max(maxLng, pt[1]);
        }
        g.setColor(new java.awt.Color(0xd04040));
        for (double[] pt : points) {
            int x = maxLng > minLng ? (int) (10 + (pt[1] - minLng) / (maxLng - minLng) * (w - 20)) : w / 2;
            int y = maxLat > minLat ? (int) (10 + (maxLat - pt[0]) / (maxLat - minLat) * (h - 20)) : h / 2;
            g.fillOval(x - 4, y - 4, 8, 8);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        WishBeenServer.send(ex, 200, "image/png", out.toByteArray());
    }

    private static byte[] placeholderPng;

    private static synchronized byte[] placeholder() throws java.io.IOException {
        if (placeholderPng == null) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0x88aacc);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            placeholderPng = out.toByteArray();
        }
        return placeholderPng;
    }

    /*-----------------------------------------------------------------------*/
    /*   Comments                                                            */
    /*-----------------------------------------------------------------------*/

    /**
     * GET comments?discussionType&discussionId&pageNum&perPage&sortBy: threads, newest first
     * ("latest") or oldest first, each root followed by its replies; {"comments", "totalCount"}.
     */
    public ObjectNode listComments(Store.Params p) {
        synchronized (store) {
            String type = p.get("discussionType"), id = p.get("discussionId");
            if (Store.isEmpty(type) || Store.isEmpty(id)) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "discussionType and discussionId are required");
            List<ObjectNode> roots = new ArrayList<>();
            for (ObjectNode c : comments.values()) {
                if (type.equals(c.path("discussionType").asText()) && id.equals(c.path("discussionId").asText()) && !c.has("cct")) roots.add(c);
            }
            Comparator<ObjectNode> oldest = Comparator.comparing(c -> c.path("createdAt").asText());
            roots.sort("latest".equals(p.get("sortBy")) ? oldest.reversed() : oldest);
            List<ObjectNode> ordered = new ArrayList<>();
            for (ObjectNode root : roots) {
                ordered.add(root);
                List<ObjectNode> replies = new ArrayList<>();
                for (ObjectNode c : comments.values()) {
                    if (c.has("cct") && root.get("_id").asText().equals(c.path("rct").asText())) replies.add(c);
                }
                replies.sort(oldest);
                ordered.addAll(replies);
            }
            int perPage = p.getInt("perPage", 20, 1, 100), pageNum = p.getInt("pageNum", 0, 0, 100_000);
            ObjectNode out = Store.JSON.createObjectNode();
            ArrayNode list = out.putArray("comments");
            for (int i = pageNum * perPage; i < ordered.size() && i < (pageNum + 1) * perPage; i++) list.add(commentOut(ordered.get(i)));
            out.put("totalCount", ordered.size());
            return out;
        }
    }

    private ObjectNode commentOut(ObjectNode c) {
        ObjectNode out = c.deepCopy();
        out.remove("authorId");
        ObjectNode author = store.author(c.path("authorId").asText());
        author.put("user_id", author.get("_id").asText());
        out.set("author", author);
        if (c.has("to")) out.putObject("to").put("_id", c.get("to").asText()).put("nickname", store.nickname(c.get("to").asText()));
        return out;
    }

    /** POST comment {discussionId, discussionType, content {text, ...}[, to {_id}, rct]}. */
    public ObjectNode addComment(JsonNode body, String userId) {
        synchronized (store) {
            user(userId);
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            String type = body.path("discussionType").asText(""), id = body.path("discussionId").asText("");
            if (type.equals("plan")) plan(id, userId);
            else if (!type.equals("note") || !store.posts.containsKey(id)) throw new Store.ApiException(Store.ERR_NOT_FOUND, "Nothing to comment on.");
            String text = body.path("content").path("text").asText("");
            if (text.trim().isEmpty()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Please enter a comment.");
            ObjectNode c = Store.JSON.createObjectNode();
            String cid = newId("comment");
            String now = Store.iso(System.currentTimeMillis());
            c.put("_id", cid);
            c.put("discussionType", type);
            c.put("discussionId", id);
            c.put("authorId", userId);
            c.putObject("content").put("text", text).put("type", body.path("content").path("type").asText("c"));
            c.put("createdAt", now);
            String rct = body.path("rct").asText("");
            if (!rct.isEmpty()) {
                ObjectNode root = comments.get(rct);
                if (root == null || root.has("cct") || !id.equals(root.path("discussionId").asText())) {
                    throw new Store.ApiException(Store.ERR_NOT_FOUND, "The comment you reply to does not exist.");
                }
                c.put("rct", rct);
                c.put("cct", now);
                String to = body.path("to").path("_id").asText("");
                if (store.users.containsKey(to)) c.put("to", to);
            } else {
                c.put("rct", cid);
            }
            comments.put(cid, c);
            return commentOut(c);
        }
    }

    /** DELETE comment/<id>: the author's own comment, when nobody has replied to it. */
    public ObjectNode deleteComment(String commentId, String userId) {
        synchronized (store) {
            user(userId);
            ObjectNode c = comments.get(commentId);
            if (c == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "The comment does not exist.");
            if (!userId.equals(c.path("authorId").asText())) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "You can delete only your own comments.");
            for (ObjectNode other : comments.values()) {
                if (other.has("cct") && commentId.equals(other.path("rct").asText())) {
                    throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A comment with replies cannot be deleted.");
                }
            }
            comments.remove(commentId);
            return Store.JSON.createObjectNode().put("_id", commentId);
        }
    }

    /** A copy of the stored plan, or null (for checks). */
    public ObjectNode stored(String planId) {
        synchronized (store) {
            ObjectNode plan = store.plans.get(planId);
            return plan == null ? null : plan.deepCopy();
        }
    }

    /** Puts a copy taken with stored() back as the plan (for checks that change a seeded plan). */
    public void putBack(ObjectNode copy) {
        synchronized (store) {
            store.plans.put(copy.get("_id").asText(), copy.deepCopy());
        }
    }

    /** A copy of the stored user, or null (for checks). */
    public ObjectNode storedUser(String userId) {
        synchronized (store) {
            ObjectNode user = store.users.get(userId);
            return user == null ? null : user.deepCopy();
        }
    }

    /** The stored comments of a discussion, for checks. */
    public List<ObjectNode> comments(String type, String id) {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode c : comments.values()) {
                if (type.equals(c.path("discussionType").asText()) && id.equals(c.path("discussionId").asText())) out.add(c.deepCopy());
            }
            return out;
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Facebook comments (kept per Facebook post id)                       */
    /*-----------------------------------------------------------------------*/

    /** GET fbCount?postIds=["id",...]: likes, comments and shares summed over the posts. */
    public ObjectNode fbCount(Store.Params p) {
        synchronized (store) {
            String raw = p.get("postIds") == null ? "" : p.get("postIds");
            int likes = 0, count = 0, shares = 0;
            for (String id : raw.replaceAll("[\\[\\]\"]", "").split(",")) {
                ObjectNode post = fbPosts.get(id.trim());
                if (post == null) continue;
                likes += post.path("likeCount").asInt();
                shares += post.path("shareCount").asInt();
                count += post.path("comments").size();
            }
            ObjectNode out = Store.JSON.createObjectNode();
            out.put("likeCount", likes);
            out.put("commentCount", count);
            out.put("shareCount", shares);
            return out;
        }
    }

    /** GET fbComments?postId[&after=n]: a page of the post's comments, Graph style {data, paging {next}}. */
    public ObjectNode fbComments(Store.Params p) {
        synchronized (store) {
            ObjectNode post = fbPosts.get(p.get("postId"));
            if (post == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "Unknown Facebook post: " + p.get("postId"));
            int after = p.getInt("after", 0, 0, 1_000_000);
            JsonNode all = post.path("comments");
            ObjectNode out = Store.JSON.createObjectNode();
            ArrayNode data = out.putArray("data");
            for (int i = after; i < all.size() && i < after + FB_PAGE; i++) data.add(all.get(i).deepCopy());
            // The Graph API pages with opaque cursors under paging.cursors and gives paging.next
            // as a full request URL. Here next is only "after=" plus a numeric offset into the
            // stored comment list.
            if (after + FB_PAGE < all.size()) out.putObject("paging").put("next", "after=" + (after + FB_PAGE));
            return out;
        }
    }
}
