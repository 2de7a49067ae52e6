/*
 * Part of the local replacement of the app's API server (see WishBeenServer). This is its
 * in-memory store: seeded at start from the made-up data in wishbeen/server/seed.json (read from
 * the class path), changed by what the app sends, and the queries the endpoints answer from it.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Store {

    /** An answerable failure: the server sends {"resultCode": resultCode, "errors": [message]}. */
    public static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int resultCode;

        public ApiException(int resultCode, String message) {
            super(message);
            this.resultCode = resultCode;
        }
    }

    /** resultCode values. 98 is the app's Constants.ERROR_CODE_NO_MEMBER_SESSION. */
    public static final int ERR_INVALID_PARAM = 1;
    public static final int ERR_NOT_FOUND = 2;
    public static final int ERR_NO_MEMBER_SESSION = 98;
    public static final int ERR_ON_CONSTRUCTION = 99;

    /** Host the app routes inside itself (WishBeenUtils.doActionByUrl); used for built links. */
    static final String APP_LINK_HOST = "http://tripplanner.example";

    static final ObjectMapper JSON = new ObjectMapper();
    private static final String SEED = "/wishbeen/server/seed.json";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ObjectNode versionInfo;
    final JsonNode labels;
    private final ArrayNode currencies;
    final JsonNode postTags;
    private final ObjectNode defaultImage;
    final ObjectNode define;
    private final Map<String, ObjectNode> cities = new LinkedHashMap<>();
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, ObjectNode> spots = new LinkedHashMap<>();
    final Map<String, ObjectNode> plans = new LinkedHashMap<>();
    final Map<String, ObjectNode> posts = new LinkedHashMap<>();
    private final Map<String, ObjectNode> curations = new LinkedHashMap<>();
    private final Map<String, ObjectNode> banners = new LinkedHashMap<>();
    final Map<String, ObjectNode> devices = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Sign-up, log-in and account settings (AccountStore), on this store's users and sessions. */
    public final AccountStore accounts;
    /** Plans, comments and Facebook comments: their endpoints. */
    public final PlanStore planStore;

    /*-----------------------------------------------------------------------*/
    /*   Loading                                                             */
    /*-----------------------------------------------------------------------*/

    /** Builds a store from the seed file on the class path. */
    public static Store fromSeed() {
        try (InputStream in = Store.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IllegalStateException("Seed not on the class path: " + SEED);
            }
            return new Store((ObjectNode) JSON.readTree(in), System.currentTimeMillis());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read seed " + SEED, e);
        }
    }

    Store(ObjectNode seed, long nowMillis) {
        versionInfo = (ObjectNode) required(seed, "versionInfo");
        labels = required(seed, "labels");
        currencies = (ArrayNode) required(seed, "currencies");
        postTags = required(seed, "postTags");
        defaultImage = (ObjectNode) required(seed, "defaultImage");
        define = (ObjectNode) required(seed, "define");
        load(seed, "cities", "serviceType", cities, nowMillis);
        load(seed, "users", "_id", users, nowMillis);
        load(seed, "spots", "_id", spots, nowMillis);
        load(seed, "plans", "_id", plans, nowMillis);
        load(seed, "posts", "_id", posts, nowMillis);
        load(seed, "curations", "_id", curations, nowMillis);
        load(seed, "banners", "_id", banners, nowMillis);
        load(seed, "devices", "deviceId", devices, nowMillis);
        planStore = new PlanStore(this, seed, nowMillis);
        if (!cities.containsKey("global")) {
            throw new IllegalStateException("Seed needs the \"global\" service type");
        }
        checkReferences();
        accounts = new AccountStore(this, seed.path("snsAccounts"));
    }

    private static JsonNode required(ObjectNode seed, String field) {
        JsonNode n = seed.get(field);
        if (n == null) {
            throw new IllegalStateException("Seed lacks \"" + field + "\"");
        }
        return n;
    }

    /** Items keep seed order. "daysAgo" becomes createdAt/updatedAt, a minute apart per item. */
    private static void load(ObjectNode seed, String field, String key, Map<String, ObjectNode> into, long now) {
        JsonNode list = seed.path(field);
        for (int i = 0; i < list.size(); i++) {
            ObjectNode item = (ObjectNode) list.get(i).deepCopy();
            String id = item.path(key).asText("");
            if (id.isEmpty() || into.containsKey(id)) {
                throw new IllegalStateException("Seed " + field + "[" + i + "] has a missing or repeated " + key);
            }
            if (item.has("daysAgo")) {
                String at = iso(now - item.remove("daysAgo").asLong() * DAY - i * 60_000L);
                item.put("createdAt", at);
                item.put("updatedAt", at);
            }
            into.put(id, item);
        }
    }

    private void checkReferences() {
        for (ObjectNode s : spots.values()) needCity(s.path("serviceType").asText(), "spot " + s.get("_id"));
        for (ObjectNode p : plans.values()) {
            needUser(p.path("authorId").asText(), "plan " + p.get("_id"));
            for (JsonNode st : p.path("serviceTypes")) needCity(st.asText(), "plan " + p.get("_id"));
        }
        for (ObjectNode p : posts.values()) {
            needUser(p.path("authorId").asText(), "post " + p.get("_id"));
            needCity(p.path("serviceType").asText(), "post " + p.get("_id"));
            if (p.hasNonNull("wroteAtSpot") && !spots.containsKey(p.get("wroteAtSpot").asText())) {
                throw new IllegalStateException("post " + p.get("_id") + " names an unknown spot");
            }
        }
        for (ObjectNode c : curations.values()) {
            needCity(c.path("serviceType").asText(), "curation " + c.get("_id"));
            if (c.has("link") && linkedTitle(c.get("link").path("type").asText(), c.get("link").path("id").asText()) == null) {
                throw new IllegalStateException("curation " + c.get("_id") + " links to unknown content");
            }
        }
        for (ObjectNode city : cities.values()) {
            for (JsonNode group : city.path("contentsGroups")) {
                for (JsonNode content : group.path("contents")) {
                    if (content.has("contentId")
                            && linkedTitle(content.path("type").asText(), content.get("contentId").asText()) == null) {
                        throw new IllegalStateException("city " + city.get("serviceType") + " guide names unknown content");
                    }
                }
            }
        }
    }

    private void needCity(String serviceType, String who) {
        if (!cities.containsKey(serviceType)) throw new IllegalStateException(who + " names unknown city " + serviceType);
    }

    private void needUser(String id, String who) {
        if (!users.containsKey(id)) throw new IllegalStateException(who + " names unknown user " + id);
    }

    /* Package access for the area stores (DiscoverStore): the stored items, by id. */
    Map<String, ObjectNode> cities() { return cities; }
    Map<String, ObjectNode> posts() { return posts; }
    JsonNode define() { return define; }

    /*-----------------------------------------------------------------------*/
    /*   Sessions                                                            */
    /*-----------------------------------------------------------------------*/

    /** Opens a session for a stored user and returns its id (the session cookie's value). */
    public String openSession(String userId) {
        synchronized (this) {
            if (!users.containsKey(userId)) throw new ApiException(ERR_NOT_FOUND, "No such user: " + userId);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, userId);
        return sid;
    }

    public void closeSession(String sid) {
        if (sid != null) sessions.remove(sid);
    }

    /** The user id of a live session, or null. */
    public synchronized String userOfSession(String sid) {
        if (sid == null) return null;
        String userId = sessions.get(sid);
        return userId != null && users.containsKey(userId) ? userId : null;
    }

    /*-----------------------------------------------------------------------*/
    /*   For SpotStore (spots area)                                          */
    /*-----------------------------------------------------------------------*/

    private final SpotStore spotStore = new SpotStore(this);

    /** The spot endpoints, working on this store (lock: this store). */
    public SpotStore spots() {
        return spotStore;
    }

    Map<String, ObjectNode> spotMap() {
        return spots;
    }

    Map<String, ObjectNode> userMap() {
        return users;
    }

    Map<String, ObjectNode> cityMap() {
        return cities;
    }

    Map<String, ObjectNode> planMap() {
        return plans;
    }

    int noteCountOf(String spotId) {
        return noteCountOfSpot(spotId);
    }

    /** GET plans?spotId=: the public plans whose days name the spot, {plans, count}. */
    public synchronized ObjectNode plansOfSpot(Params p) {
        String spotId = p.get("spotId");
        int perPage = p.getInt("perPage", 10, 1, 100);
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode plan : plans.values()) {
            if (plan.path("isPublic").asBoolean(true) && (isEmpty(spotId) || plan.findValuesAsText("spotId").contains(spotId))) found.add(plan);
        }
        ArrayNode out = JSON.createArrayNode();
        for (int i = pageNum * perPage; i < found.size() && i < (pageNum + 1) * perPage; i++) out.add(planOut(found.get(i), lang(p)));
        ObjectNode data = JSON.createObjectNode();
        data.set("plans", out);
        data.put("count", found.size());
        return data;
    }

    /*-----------------------------------------------------------------------*/
    /*   Endpoints                                                           */
    /*-----------------------------------------------------------------------*/

    /** While set, the service is closed for work: every request answers code 99 with this notice. */
    private String closedNotice;

    public synchronized void setClosedNotice(String notice) {
        closedNotice = notice;
    }

    synchronized void checkOpen() {
        if (closedNotice != null) throw new ApiException(ERR_ON_CONSTRUCTION, closedNotice);
    }

    /** The stored current version ({version, planVer, publish}), as the operator changes it. */
    public synchronized ObjectNode currentVersion() {
        return (ObjectNode) versionInfo.get("currentVer");
    }

    /** GET versionInfo: {"currentVer": {...}} as stored. */
    public synchronized ObjectNode versionInfo() {
        return versionInfo.deepCopy();
    }

    /**
     * GET initdata: currencies, postTags, defaultImage, serviceType {global, cities}, and define
     * when asked, and me for a logged-in user when asked.
     */
    public synchronized ObjectNode initData(Params p, String userId) {
        String lang = lang(p);
        ObjectNode data = JSON.createObjectNode();
        data.put("language", p.get("language") == null ? "en-US" : p.get("language"));
        data.set("currencies", currencies.deepCopy());
        data.set("postTags", localize(postTags, lang));
        data.set("defaultImage", defaultImage.deepCopy());
        data.set("serviceType", serviceTypes(lang));
        if (p.isTrue("define")) {
            data.set("define", localize(define, lang));
        }
        if (p.isTrue("me") && userId != null) {
            data.set("me", me(users.get(userId), lang));
        }
        return data;
    }

    /** POST push/registration: stores (or updates) the device by deviceId and returns it. */
    public synchronized ObjectNode registerDevice(JsonNode body, String userId) {
        if (body == null || !body.isObject()) throw new ApiException(ERR_INVALID_PARAM, "A JSON object body is required");
        String deviceId = requiredText(body, "deviceId");
        String token = requiredText(body, "token");
        String type = requiredText(body, "type");
        String now = iso(System.currentTimeMillis());
        ObjectNode device = devices.get(deviceId);
        if (device == null) {
            device = JSON.createObjectNode();
            device.put("deviceId", deviceId);
            device.put("isReceived", true);
            device.put("createdAt", now);
            devices.put(deviceId, device);
        }
        device.put("type", type);
        device.put("token", token);
        if (body.hasNonNull("language")) device.put("language", body.get("language").asText());
        if (userId != null) device.put("user", userId);
        device.put("updatedAt", now);
        return device.deepCopy();
    }

    /** The stored device, or null (for checks and later endpoints). */
    public synchronized ObjectNode device(String deviceId) {
        ObjectNode d = devices.get(deviceId);
        return d == null ? null : d.deepCopy();
    }

    /**
     * GET mainpage/curation, as MainPageRequester.Curation and CurationRequester.List ask it. The
     * city comes from serviceType, else from searchByRegion, else it is "global". Sections:
     * bannerYn introBanners, cityYn cityInfo, mainServiceTypeYn serviceType, slideCurationYn
     * slideCurations, specialTipsYn specialTipsByTag, spotYn attractions/foods/sleeps, planYn
     * plans, noteYn notes; specialTips (the curationTag's page) when specialTipsYn is not Y or a
     * curationTag is given.
     */
    public synchronized ObjectNode mainPageCuration(Params p) {
        String lang = lang(p);
        ObjectNode city;
        String serviceType = p.get("serviceType");
        String region = p.get("searchByRegion");
        if (!isEmpty(serviceType)) {
            city = cityByServiceType(serviceType);
            if (city == null) throw new ApiException(ERR_NOT_FOUND, "Unknown serviceType: " + serviceType);
        } else if (!isEmpty(region)) {
            city = cityByRegion(region); // null: a region no city matches, so every list is empty
        } else {
            city = cities.get("global");
        }
        String text = p.get("searchByContent");
        int perPage = p.getInt("perPage", 10, 1, 100);
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        int spotPerPage = p.getInt("spotPerPage", 10, 0, 100);
        int planPerPage = p.getInt("planPerPage", 10, 0, 100);
        int notePerPage = p.getInt("notePerPage", 10, 0, 100);

        ObjectNode data = JSON.createObjectNode();

        if (p.isY("bannerYn")) {
            ArrayNode images = JSON.createArrayNode();
            if (city != null) {
                String st = city.get("serviceType").asText();
                banners.values().stream()
                        .filter(b -> b.path("active").asBoolean(true) && st.equals(b.path("serviceType").asText()))
                        .sorted(Comparator.comparingInt(b -> b.path("order").asInt()))
                        .forEach(b -> images.add(localize(b, lang)));
            }
            data.putObject("introBanners").set("images", images);
        }
        if (p.isY("cityYn") && city != null) {
            data.set("cityInfo", cityInfo(city, lang));
        }
        if (p.isY("mainServiceTypeYn")) {
            data.set("serviceType", serviceTypes(lang));
        }

        List<ObjectNode> tips = new ArrayList<>();
        if (city != null) {
            for (ObjectNode c : curations.values()) {
                if (inCity(city, c.path("serviceType").asText()) && matches(text, curationText(c, lang))) tips.add(c);
            }
        }
        tips.sort(Comparator.<ObjectNode>comparingInt(c -> c.path("order").asInt())
                .thenComparing(Store::createdAt, Comparator.reverseOrder()));

        if (p.isY("slideCurationYn")) {
            data.set("slideCurations", curationPage(filter(tips, c -> c.path("slide").asBoolean()), 0, perPage, lang));
        }
        if (p.isY("specialTipsYn")) {
            ObjectNode byTag = data.putObject("specialTipsByTag");
            byTag.set("all", curationPage(tips, pageNum, perPage, lang));
            if (city != null) {
                for (JsonNode tag : city.path("specialTipTags")) {
                    String tagId = tag.path("_id").asText();
                    byTag.set(tagId, curationPage(filter(tips, c -> hasText(c.path("tags"), tagId)), pageNum, perPage, lang));
                }
            }
        }
        if (!p.isY("specialTipsYn") || p.has("curationTag")) {
            String tagId = p.get("curationTag");
            List<ObjectNode> tagged = isEmpty(tagId) ? tips : filter(tips, c -> hasText(c.path("tags"), tagId));
            data.set("specialTips", curationPage(tagged, pageNum, perPage, lang));
            data.put("specialTipsCount", tagged.size());
        }

        if (p.isY("spotYn")) {
            String[] keys = {"attractions", "foods", "sleeps"};
            for (int cat = 0; cat < keys.length; cat++) {
                final int cat1 = cat;
                List<ObjectNode> list = new ArrayList<>();
                if (city != null) {
                    for (ObjectNode s : spots.values()) {
                        if (s.path("cat1").asInt() == cat1 && inCity(city, s.path("serviceType").asText())
                                && matches(text, s.path("name").asText(), s.path("shortDesc").asText(),
                                s.path("location").path("address").asText())) {
                            list.add(s);
                        }
                    }
                }
                list.sort(Comparator.<ObjectNode>comparingInt(s -> -s.path("popularity").asInt())
                        .thenComparingInt(s -> -noteCountOfSpot(s.get("_id").asText()))
                        .thenComparing(s -> s.get("_id").asText()));
                ArrayNode out = JSON.createArrayNode();
                for (ObjectNode s : list.subList(0, Math.min(spotPerPage, list.size()))) out.add(spotOut(s, lang));
                data.set(keys[cat], out);
            }
        }
        if (p.isY("planYn")) {
            List<ObjectNode> list = new ArrayList<>();
            if (city != null) {
                for (ObjectNode plan : plans.values()) {
                    if (!plan.path("isPublic").asBoolean(true)) continue;
                    boolean here = false;
                    for (JsonNode st : plan.path("serviceTypes")) here |= inCity(city, st.asText());
                    if (here && matches(text, plan.path("name").asText(), countriesText(plan, lang),
                            nickname(plan.path("authorId").asText()))) {
                        list.add(plan);
                    }
                }
            }
            list.sort(Comparator.<ObjectNode>comparingInt(x -> -x.path("likes").size())
                    .thenComparing(Store::createdAt, Comparator.reverseOrder()));
            ArrayNode out = JSON.createArrayNode();
            for (ObjectNode plan : list.subList(0, Math.min(planPerPage, list.size()))) out.add(planOut(plan, lang));
            data.set("plans", out);
        }
        if (p.isY("noteYn")) {
            // The notes the city's first community tab would list (CityPostView selects it first).
            JsonNode first = city == null ? JSON.createObjectNode() : city.path("communitySettings").path(0);
            NoteQuery q = new NoteQuery();
            q.city = city;
            q.noCity = city == null;
            q.size = notePerPage;
            q.text = text;
            q.sortBy = checkSort(first.path("sortBy").asText(""));
            q.days = checkDays(first.path("searchByDate").asText(""));
            if (first.has("postType")) q.type = first.get("postType").asInt();
            if (first.has("postNotType")) q.notType = first.get("postNotType").asInt();
            if (!first.path("postTag").asText("").isEmpty()) q.tags = splitTags(first.get("postTag").asText());
            data.set("notes", runNoteQuery(q, lang).get("notes"));
        }
        return data;
    }

    /**
     * GET search/notes, as PostRequester.List asks it: filtered, sorted and paged notes, with the
     * count of all that matched: {"notes": [...], "count": n, "offset": o, "size": s}.
     */
    public synchronized ObjectNode searchNotes(Params p) {
        String lang = lang(p);
        NoteQuery q = new NoteQuery();
        q.offset = p.getInt("offset", 0, 0, 1_000_000);
        q.size = p.getInt("size", 20, 1, 100);
        q.type = p.getIntOrNull("type");
        q.notType = p.getIntOrNull("notType");
        q.sortBy = checkSort(p.get("sortBy"));
        q.days = checkDays(p.get("searchByDate"));
        String region = p.get("searchByRegion");
        if (!isEmpty(region)) {
            q.city = cityByRegion(region);
            q.noCity = q.city == null;
        }
        if (!isEmpty(p.get("searchByTags"))) q.tags = splitTags(p.get("searchByTags"));
        q.text = p.get("searchByContent");
        q.author = p.get("author");
        q.spot = p.get("wroteAtSpot");
        return runNoteQuery(q, lang);
    }

    /*-----------------------------------------------------------------------*/
    /*   Notes                                                               */
    /*-----------------------------------------------------------------------*/

    private static final class NoteQuery {
        ObjectNode city;         // null: any city (unless noCity)
        boolean noCity;          // a region was asked that no city matches
        int offset = 0;
        int size = 20;
        Integer type;
        Integer notType;
        String sortBy = "popular";
        int days = 0;            // 0: any date
        Set<String> tags;        // any of them
        String text;
        String author;
        String spot;
    }

    private ObjectNode runNoteQuery(NoteQuery q, String lang) {
        long since = q.days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - q.days * DAY;
        List<ObjectNode> hits = new ArrayList<>();
        if (!q.noCity) {
            for (ObjectNode post : posts.values()) {
                if (q.city != null && !inCity(q.city, post.path("serviceType").asText())) continue;
                int type = post.path("type").asInt();
                if (q.type != null && type != q.type) continue;
                if (q.notType != null && type == q.notType) continue;
                if (!isEmpty(q.author) && !q.author.equals(post.path("authorId").asText())) continue;
                if (!isEmpty(q.spot) && !q.spot.equals(post.path("wroteAtSpot").asText())) continue;
                if (createdAt(post) < since) continue;
                if (q.tags != null) {
                    boolean any = false;
                    for (String tag : q.tags) any |= hasText(post.path("tags"), tag);
                    if (!any) continue;
                }
                if (!matches(q.text, post.path("title").asText(), post.path("mainContent").path("text").asText(),
                        String.join(" ", texts(post.path("tags"))), nickname(post.path("authorId").asText()))) {
                    continue;
                }
                hits.add(post);
            }
        }
        Comparator<ObjectNode> newest = Comparator.comparing(Store::createdAt, Comparator.reverseOrder());
        Comparator<ObjectNode> order;
        switch (q.sortBy) {
            case "useful":
                order = Comparator.<ObjectNode>comparingInt(x -> -planStore.commentCount("note", x.get("_id").asText()))
                        .thenComparingInt(x -> -x.path("likes").size()).thenComparing(newest);
                break;
            case "popular":
                order = Comparator.<ObjectNode>comparingInt(x -> -x.path("likes").size())
                        .thenComparingInt(x -> -planStore.commentCount("note", x.get("_id").asText())).thenComparing(newest);
                break;
            default: // latestCreated, latest, recent
                order = newest;
        }
        hits.sort(order.thenComparing(x -> x.get("_id").asText()));

        ObjectNode result = JSON.createObjectNode();
        ArrayNode notes = result.putArray("notes");
        for (int i = q.offset; i < hits.size() && i < q.offset + q.size; i++) notes.add(postOut(hits.get(i), lang));
        result.put("count", hits.size());
        result.put("offset", q.offset);
        result.put("size", q.size);
        return result;
    }

    private static String checkSort(String sortBy) {
        if (isEmpty(sortBy)) return "popular";
        switch (sortBy) {
            case "popular":
            case "useful":
            case "latestCreated":
            case "latest":
            case "recent":
                return sortBy;
            default:
                throw new ApiException(ERR_INVALID_PARAM, "Unknown sortBy: " + sortBy);
        }
    }

    static int checkDays(String searchByDate) {
        if (isEmpty(searchByDate)) return 0;
        switch (searchByDate) {
            case "all": return 0;
            case "day": return 1;
            case "week": return 7;
            case "month": return 30;
            default: throw new ApiException(ERR_INVALID_PARAM, "Unknown searchByDate: " + searchByDate);
        }
    }

    /** "[food,tea]" (PostParam.toMap) or "food,tea" (a community setting's postTag). */
    private static Set<String> splitTags(String raw) {
        String s = raw.trim();
        if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
        Set<String> tags = new LinkedHashSet<>();
        for (String t : s.split(",")) {
            if (!t.trim().isEmpty()) tags.add(t.trim());
        }
        return tags;
    }

    /*-----------------------------------------------------------------------*/
    /*   Shapes the app reads                                                */
    /*-----------------------------------------------------------------------*/

    /** {"global": cityInfo, "cities": [cityInfo...]}: WishBeenServiceHelper's input. */
    private ObjectNode serviceTypes(String lang) {
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode city : cities.values()) {
            if (isGlobal(city)) out.set("global", cityInfo(city, lang));
            else list.add(cityInfo(city, lang));
        }
        out.set("cities", list);
        return out;
    }

    /** What Service.setData, CityInfo and CityViewAdapter read from a city. */
    private ObjectNode cityInfo(ObjectNode city, String lang) {
        ObjectNode out = JSON.createObjectNode();
        String st = city.get("serviceType").asText();
        out.put("serviceType", st);
        out.put("cityName", localize(city.path("cityName"), lang).asText());
        out.put("searchStr", city.path("searchStr").asText());
        String cc = city.path("countryCode").asText();
        out.put("countryCode", cc);
        out.put("countryName", cc.isEmpty() ? "" : localize(define.path("country").path(cc), lang).asText());
        out.put("continentName", localize(city.path("continentName"), lang).asText());
        if (city.has("location")) out.set("location", city.get("location").deepCopy());
        if (city.has("titleImage")) out.set("titleImage", city.get("titleImage").deepCopy());
        out.set("specialTipTags", localize(city.path("specialTipTags"), lang));
        out.set("communitySettings", localize(city.path("communitySettings"), lang));

        ArrayNode groups = out.putArray("contentsGroups");
        for (JsonNode g : city.path("contentsGroups")) {
            ObjectNode group = groups.addObject();
            group.put("groupName", localize(g.path("groupName"), lang).asText());
            ArrayNode contents = group.putArray("contents");
            for (JsonNode c : g.path("contents")) {
                ObjectNode content = (ObjectNode) localize(c, lang);
                if (c.has("contentId")) {
                    content.put("title", linkedTitle(c.path("type").asText(), c.get("contentId").asText()));
                }
                contents.add(content);
            }
        }

        JsonNode weather = city.path("weather");
        for (String f : new String[]{"temperature", "temperatureMin", "temperatureMax", "weatherIcon"}) {
            if (weather.has(f)) out.set(f, weather.get(f).deepCopy());
        }
        if (city.has("timezoneNum")) {
            int tz = city.get("timezoneNum").asInt();
            out.put("timezoneNum", tz);
            out.put("timezoneStr", String.format(Locale.US, "GMT%s%02d:00", tz < 0 ? "-" : "+", Math.abs(tz)));
        }
        // Mirrors Currencies' default: won for Korean, dollars otherwise.
        JsonNode target = currency(lang.equals("ko") ? 1 : 2);
        JsonNode local = city.has("currency") ? currency(city.get("currency").asInt()) : null;
        boolean hide = local == null || target == null || local.get("value").asInt() == target.get("value").asInt();
        out.put("hideCurrencyInfo", hide);
        if (!hide) {
            double oneInTarget = target.path("exchangeRate").asDouble() / local.path("exchangeRate").asDouble();
            int amount = oneInTarget < 0.01 ? 1000 : 1;
            out.put("cityCurrency", local.path("value").asInt());
            out.put("cityCurrencyStr", String.format(Locale.US, "%,d %s", amount, local.path("currency").asText()));
            out.put("targetCurrencyStr", String.format(Locale.US, "%,.2f %s", amount * oneInTarget, target.path("currency").asText()));
        }

        int spotCount = 0, planCount = 0, noteCount = 0;
        for (ObjectNode s : spots.values()) if (inCity(city, s.path("serviceType").asText())) spotCount++;
        for (ObjectNode plan : plans.values()) {
            boolean here = false;
            for (JsonNode t : plan.path("serviceTypes")) here |= inCity(city, t.asText());
            if (here && plan.path("isPublic").asBoolean(true)) planCount++;
        }
        for (ObjectNode post : posts.values()) if (inCity(city, post.path("serviceType").asText())) noteCount++;
        out.put("spotCount", spotCount);
        out.put("planCount", planCount);
        out.put("noteCount", noteCount);
        return out;
    }

    /** The users by id, for AccountStore (callers hold the store's lock). */
    Map<String, ObjectNode> users() {
        return users;
    }

    /** The devices by id, for AccountStore (callers hold the store's lock). */
    Map<String, ObjectNode> devices() {
        return devices;
    }

    /** Ends every session of a user (as the operator or an expired login does). */
    public void closeSessionsOf(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    /** The logged-in user as User reads it (never the password). */
    ObjectNode me(ObjectNode user, String lang) {
        String id = user.get("_id").asText();
        ObjectNode out = JSON.createObjectNode();
        out.put("_id", id);
        out.put("nickname", user.path("nickname").asText());
        out.put("email", user.path("email").asText());
        for (String f : new String[]{"profileImg", "backImg", "homepage", "language", "approvalTravelWriter",
                "isInfluencer", "stateConnectedEmail", "tel", "bankCode", "bankName", "accountNumber", "accountName",
                "residentRegistrationNumber"}) {
            if (user.has(f)) out.set(f, user.get(f).deepCopy());
        }
        out.set("providers", user.has("providers") ? user.get("providers").deepCopy() : JSON.createArrayNode());
        int myPlans = 0, myPosts = 0;
        for (ObjectNode plan : plans.values()) if (id.equals(plan.path("authorId").asText())) myPlans++;
        for (ObjectNode post : posts.values()) if (id.equals(post.path("authorId").asText())) myPosts++;
        out.put("myPlanCount", myPlans);
        out.put("myPostCount", myPosts);
        out.put("bookmarkCount", user.path("bookmarks").size());
        out.put("scrapSpotCount", user.path("scrapSpots").size());
        out.put("scrapPlanCount", user.path("scrapPlans").size());
        out.put("newMyNoticeCount", WishBeenServer.myPage().unread(id));
        out.put("formattedTotalWbp", String.format(Locale.US, "%,.2f", user.path("totalWbp").asDouble()));
        out.put("formattedTotalCashBack", String.format(Locale.US, "%,.2f", user.path("totalCashBack").asDouble()));
        return out;
    }

    /** What the share buttons of a plan, spot or post read: whether the viewer shared it as an influencer, and the share label. */
    ObjectNode shareFields(ObjectNode out, ObjectNode item, String viewer, String lang) {
        out.remove("sharedBy");
        out.put("sharedByInfluencer", viewer != null && hasText(item.path("sharedBy"), viewer));
        return out.put("shareButtonText", localize(labels.path("shareButtonText"), lang).asText());
    }

    ObjectNode author(String userId) {
        ObjectNode out = JSON.createObjectNode();
        ObjectNode user = users.get(userId);
        out.put("_id", userId);
        out.put("nickname", user == null ? "" : user.path("nickname").asText());
        if (user != null && user.has("profileImg")) out.set("profileImg", user.get("profileImg").deepCopy());
        return out;
    }

    /** What SpotListItemView reads. */
    ObjectNode spotOut(ObjectNode s, String lang) {
        ObjectNode out = s.deepCopy();
        String id = s.get("_id").asText();
        out.put("noteCount", noteCountOfSpot(id));
        ObjectNode city = cities.get(s.path("serviceType").asText());
        out.put("city", city == null ? "" : localize(city.path("cityName"), lang).asText());
        if (!out.has("spotImages")) out.putArray("spotImages");
        return out;
    }

    /** What CityPlanView / PreviewPlanView read. */
    private ObjectNode planOut(ObjectNode plan, String lang) {
        ObjectNode out = JSON.createObjectNode();
        out.put("_id", plan.get("_id").asText());
        out.put("name", plan.path("name").asText());
        out.put("maxDay", plan.path("maxDay").asInt());
        out.set("countries", plan.path("countries").deepCopy());
        out.put("countriesText", countriesText(plan, lang));
        boolean after = plan.path("afterTravel").asBoolean();
        out.put("afterTravel", after);
        out.put("tourState", localize(labels.path("tourState").path(after ? "after" : "before"), lang).asText());
        if (plan.has("planImg")) out.set("planImg", plan.get("planImg").deepCopy());
        out.set("author", author(plan.path("authorId").asText()));
        out.put("likeCount", plan.path("likes").size());
        out.set("themes", plan.path("themes").deepCopy());
        out.set("serviceTypes", plan.path("serviceTypes").deepCopy());
        out.put("isPublic", plan.path("isPublic").asBoolean(true));
        out.put("createdAt", plan.path("createdAt").asText());
        out.put("updatedAt", plan.path("updatedAt").asText());
        return out;
    }

    /** What PostListItemView reads. */
    private ObjectNode postOut(ObjectNode post, String lang) {
        ObjectNode out = JSON.createObjectNode();
        out.put("_id", post.get("_id").asText());
        out.put("type", post.path("type").asInt());
        out.put("title", post.path("title").asText());
        out.set("author", author(post.path("authorId").asText()));
        if (post.has("mainContent")) out.set("mainContent", post.get("mainContent").deepCopy());
        out.set("tags", post.has("tags") ? post.get("tags").deepCopy() : JSON.createArrayNode());
        out.put("likeCount", post.path("likes").size());
        out.put("commentCount", planStore.commentCount("note", post.get("_id").asText()));
        out.put("serviceType", post.path("serviceType").asText());
        if (post.hasNonNull("wroteAtSpot")) {
            String spotId = post.get("wroteAtSpot").asText();
            out.put("wroteAtSpot", spotId);
            out.put("spotName", spots.get(spotId).path("name").asText());
        }
        if (post.has("commerce")) out.set("commerce", post.get("commerce").deepCopy());
        out.put("createdAt", post.path("createdAt").asText());
        out.put("updatedAt", post.path("updatedAt").asText());
        return out;
    }

    /** What CurationItemView reads: type, title, author, subType, image, linkUrl. */
    private ObjectNode curationOut(ObjectNode c, String lang) {
        ObjectNode out = JSON.createObjectNode();
        out.put("_id", c.get("_id").asText());
        out.put("type", c.path("type").asText("default"));
        out.put("title", c.path("title").asText());
        out.put("author", c.has("authorId") ? nickname(c.get("authorId").asText()) : c.path("author").asText());
        String linkType = c.path("link").path("type").asText("link");
        out.put("subType", c.has("subType") ? localize(c.get("subType"), lang).asText()
                : localize(labels.path("contentType").path(linkType), lang).asText());
        if (c.has("image")) out.set("image", c.get("image").deepCopy());
        out.put("linkUrl", c.has("linkUrl") ? c.get("linkUrl").asText()
                : APP_LINK_HOST + "/" + linkType + "/" + c.path("link").path("id").asText());
        out.set("tags", c.path("tags").deepCopy());
        out.put("serviceType", c.path("serviceType").asText());
        out.put("createdAt", c.path("createdAt").asText());
        return out;
    }

    private ArrayNode curationPage(List<ObjectNode> list, int pageNum, int perPage, String lang) {
        ArrayNode out = JSON.createArrayNode();
        long from = (long) pageNum * perPage;
        for (long i = from; i < list.size() && i < from + perPage; i++) out.add(curationOut(list.get((int) i), lang));
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Helpers                                                             */
    /*-----------------------------------------------------------------------*/

    private static boolean isGlobal(ObjectNode city) {
        return "global".equals(city.path("serviceType").asText());
    }

    /** The global city holds everything; any other holds what names its serviceType. */
    static boolean inCity(ObjectNode city, String serviceType) {
        return isGlobal(city) || city.get("serviceType").asText().equals(serviceType);
    }

    private ObjectNode cityByServiceType(String serviceType) {
        for (ObjectNode city : cities.values()) {
            if (city.get("serviceType").asText().equalsIgnoreCase(serviceType.trim())) return city;
        }
        return null;
    }

    /** By serviceType, searchStr or city name in any language, ignoring case. */
    ObjectNode cityByRegion(String region) {
        String r = region.trim();
        ObjectNode city = cityByServiceType(r);
        if (city != null) return city;
        for (ObjectNode c : cities.values()) {
            if (!c.path("searchStr").asText().isEmpty() && c.path("searchStr").asText().equalsIgnoreCase(r)) return c;
            for (String name : allLanguages(c.path("cityName"))) {
                if (name.equalsIgnoreCase(r)) return c;
            }
        }
        return null;
    }

    JsonNode currency(int value) {
        for (JsonNode c : currencies) if (c.path("value").asInt() == value) return c;
        return null;
    }

    /** Name of a category2 ("0-1") from define.category. */
    String category2Name(String cat2, String lang) {
        for (JsonNode c1 : define.path("category")) {
            for (JsonNode c2 : c1.path("category2")) {
                if (c2.path("_id").asText().equals(cat2)) return localize(c2.path("name"), lang).asText();
            }
        }
        return "";
    }

    String nickname(String userId) {
        ObjectNode user = users.get(userId);
        return user == null ? "" : user.path("nickname").asText();
    }

    private int noteCountOfSpot(String spotId) {
        int n = 0;
        for (ObjectNode post : posts.values()) if (spotId.equals(post.path("wroteAtSpot").asText())) n++;
        return n;
    }

    String countriesText(ObjectNode plan, String lang) {
        List<String> names = new ArrayList<>();
        for (JsonNode cc : plan.path("countries")) names.add(localize(define.path("country").path(cc.asText()), lang).asText());
        return String.join(", ", names);
    }

    /** Title of linked content ("plan"/"Plan", "spot", "post"), or null if there is none. */
    private String linkedTitle(String type, String id) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "plan": return plans.containsKey(id) ? plans.get(id).path("name").asText() : null;
            case "spot": return spots.containsKey(id) ? spots.get(id).path("name").asText() : null;
            case "post": return posts.containsKey(id) ? posts.get(id).path("title").asText() : null;
            default: return null;
        }
    }

    private String[] curationText(ObjectNode c, String lang) {
        return new String[]{c.path("title").asText(), nickname(c.path("authorId").asText()), c.path("author").asText()};
    }

    private static List<ObjectNode> filter(List<ObjectNode> list, Predicate<ObjectNode> keep) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode x : list) if (keep.test(x)) out.add(x);
        return out;
    }

    static boolean hasText(JsonNode array, String value) {
        for (JsonNode v : array) if (v.asText().equalsIgnoreCase(value)) return true;
        return false;
    }

    private static List<String> texts(JsonNode array) {
        List<String> out = new ArrayList<>();
        for (JsonNode v : array) out.add(v.asText());
        return out;
    }

    /** True when text is empty or some field contains it, ignoring case. */
    static boolean matches(String text, String... fields) {
        if (isEmpty(text)) return true;
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (f != null && f.toLowerCase(Locale.ROOT).contains(t)) return true;
        }
        return false;
    }

    static long createdAt(ObjectNode item) {
        String at = item.path("createdAt").asText("");
        return at.isEmpty() ? 0 : Instant.parse(at).toEpochMilli();
    }

    static String iso(long millis) {
        // Instant.toString drops zero milliseconds; keep the app's "yyyy-MM-dd'T'HH:mm:ss.SSS" shape.
        String s = Instant.ofEpochMilli(millis).toString();
        return s.length() == 20 ? s.substring(0, 19) + ".000Z" : s;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String requiredText(JsonNode body, String field) {
        String v = body.path(field).asText("");
        if (v.trim().isEmpty()) throw new ApiException(ERR_INVALID_PARAM, field + " is required");
        return v;
    }

    /** "ko-KR" gives "ko"; no language gives "en". */
    static String lang(Params p) {
        return lang(p.get("language"));
    }

    /** The same for a language setting ("en-US"). */
    static String lang(String l) {
        if (isEmpty(l)) return "en";
        return l.trim().split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    /** A copy with each {"$i18n": {lang: value}} replaced by the value for lang (else en, else any). */
    static JsonNode localize(JsonNode node, String lang) {
        if (node.isObject()) {
            JsonNode i18n = node.get("$i18n");
            if (i18n != null && node.size() == 1) {
                JsonNode v = i18n.has(lang) ? i18n.get(lang) : i18n.has("en") ? i18n.get("en") : i18n.elements().next();
                return localize(v, lang);
            }
            ObjectNode out = JSON.createObjectNode();
            node.fields().forEachRemaining(e -> out.set(e.getKey(), localize(e.getValue(), lang)));
            return out;
        }
        if (node.isArray()) {
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode v : node) out.add(localize(v, lang));
            return out;
        }
        return node.deepCopy();
    }

    private static List<String> allLanguages(JsonNode node) {
        List<String> out = new ArrayList<>();
        if (node.isObject() && node.has("$i18n")) {
            node.get("$i18n").forEach(v -> out.add(v.asText()));
        } else {
            out.add(node.asText());
        }
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Request parameters                                                  */
    /*-----------------------------------------------------------------------*/

    /** Decoded query parameters; the first value of a repeated name wins. */
    public static final class Params {
        private final Map<String, String> values = new HashMap<>();

        public Params(Map<String, String> values) {
            if (values != null) this.values.putAll(values);
        }

        public String get(String name) {
            return values.get(name);
        }

        public boolean has(String name) {
            return values.containsKey(name);
        }

        /** "Y" (any case): the Yn flags of mainpage/curation. */
        public boolean isY(String name) {
            return "Y".equalsIgnoreCase(trim(values.get(name)));
        }

        /** "true" (any case): initdata's define and me. */
        public boolean isTrue(String name) {
            return "true".equalsIgnoreCase(trim(values.get(name)));
        }

        public int getInt(String name, int dflt, int min, int max) {
            Integer v = getIntOrNull(name);
            if (v == null) return dflt;
            if (v < min || v > max) throw new ApiException(ERR_INVALID_PARAM, name + " must be between " + min + " and " + max);
            return v;
        }

        public Integer getIntOrNull(String name) {
            String v = trim(values.get(name));
            if (v == null || v.isEmpty()) return null;
            try {
                return Integer.valueOf(v);
            } catch (NumberFormatException e) {
                throw new ApiException(ERR_INVALID_PARAM, name + " must be a number: " + v);
            }
        }

        private static String trim(String s) {
            return s == null ? null : s.trim();
        }
    }
}
