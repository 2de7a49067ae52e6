/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the spot endpoints
 * (list, detail, registration, changes, photos, wish and been, wish board, reports, hotel rooms,
 * view counts, place search) answered from and stored in the in-memory Store.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SpotStore {
    private static final String[] EDITABLE = {"shortDesc", "cost", "way", "open", "close", "phone", "link", "defaultDuration"};
    /** Another spot of the same name this close (m) is the same place. */
    static final double DUPLICATE_METERS = 100;

    private final Store store;
    private final List<ObjectNode> reports = new ArrayList<>();

    SpotStore(Store store) {
        this.store = store;
    }

    private Map<String, ObjectNode> spots() {
        return store.spotMap();
    }

    /*-----------------------------------------------------------------------*/
    /*   GET spots                                                           */
    /*-----------------------------------------------------------------------*/

    /** GET spots: {spots, count}, filtered by the query, sorted, one page from offset. */
    public ObjectNode list(Store.Params p, String userId) {
        synchronized (store) {
            String lang = Store.lang(p);
            String name = p.get("searchByName");
            String cat1 = p.get("cat1");
            String cat2 = p.get("cat2");
            String region = p.get("searchByRegion");
            String notId = p.get("notSpotId");
            String notIds = p.get("notSpotIds");
            JsonNode loc = json(p.get("location"), "location");
            JsonNode board = json(p.get("scrapBoard"), "scrapBoard");
            Double lat = loc == null ? null : number(loc, "lat");
            Double lng = loc == null ? null : number(loc, "lng");
            double within = loc != null && loc.has("d") ? loc.get("d").asDouble() : -1;
            if (within < 0 && p.getIntOrNull("distance") != null && lat != null) within = p.getIntOrNull("distance");
            ObjectNode city = Store.isEmpty(region) ? null : store.cityByRegion(region);
            boolean booking = p.isTrue("onlyEnableBooking");

            List<ObjectNode> found = new ArrayList<>();
            for (ObjectNode s : spots().values()) {
                String id = s.get("_id").asText();
                if (!Store.isEmpty(name) && !s.path("name").asText().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) continue;
                if (!Store.isEmpty(cat1) && !cat1.equals(s.path("cat1").asText())) continue;
                if (!Store.isEmpty(cat2) && !cat2.equals(s.path("cat2").asText())) continue;
                if (!Store.isEmpty(region) && !inRegion(s, city, region)) continue;
                if (id.equals(notId) || id.equals(notIds)) continue;
                if (booking && !s.has("otas")) continue;
                if (lat != null && within >= 0 && meters(lat, lng, s) > within) continue;
                if (board != null && !onBoard(s, board)) continue;
                found.add(s);
            }
            String sortBy = p.get("sortBy") == null ? "" : p.get("sortBy");
            Comparator<ObjectNode> order;
            if ("distance".equals(sortBy) && lat != null) {
                order = Comparator.comparingDouble(s -> meters(lat, lng, s));
            } else if ("referenceCount".equals(sortBy)) {
                order = Comparator.<ObjectNode>comparingInt(this::referenceCount).reversed()
                        .thenComparing(Comparator.<ObjectNode>comparingInt(s -> s.path("popularity").asInt()).reversed());
            } else if ("latestCreated".equals(sortBy)) {
                order = Comparator.comparing((ObjectNode s) -> s.path("createdAt").asText()).reversed();
            } else {
                order = Comparator.<ObjectNode>comparingInt(s -> s.path("popularity").asInt()).reversed();
            }
            found.sort(order);

            int offset = p.getInt("offset", 0, 0, 1_000_000);
            int size = p.getInt("size", 20, 1, 100);
            ArrayNode out = Store.JSON.createArrayNode();
            for (int i = offset; i < found.size() && i < offset + size; i++) {
                ObjectNode s = spotOut(found.get(i), lang, userId);
                if (p.isTrue("addHotelInfos") && s.has("otas")) {
                    s.set("hotelInfo", Store.JSON.createObjectNode().set("otas", prices(found.get(i), p)));
                }
                out.add(s);
            }
            ObjectNode data = Store.JSON.createObjectNode();
            data.set("spots", out);
            data.put("count", found.size());
            return data;
        }
    }

    private boolean inRegion(ObjectNode s, ObjectNode city, String region) {
        if (city != null) return city.get("serviceType").asText().equals(s.path("serviceType").asText())
                || "global".equals(city.get("serviceType").asText());
        return region.trim().equalsIgnoreCase(s.path("location").path("cc").asText());
    }

    /** scrapBoard {type: all|wish|been, userId, cc}: the user's wished and/or been spots. */
    private boolean onBoard(ObjectNode s, JsonNode board) {
        ObjectNode user = store.userMap().get(board.path("userId").asText());
        if (user == null) return false;
        String type = board.path("type").asText("all");
        String id = s.get("_id").asText();
        boolean on = (!"been".equals(type) && has(user.path("scrapSpots"), id))
                || (!"wish".equals(type) && has(user.path("beenSpots"), id));
        String cc = board.path("cc").asText("");
        return on && (cc.isEmpty() || cc.equalsIgnoreCase(s.path("location").path("cc").asText()));
    }

    /*-----------------------------------------------------------------------*/
    /*   GET / POST / PUT spot                                               */
    /*-----------------------------------------------------------------------*/

    /** GET spot?id=: the spot with its counts, founder and the caller's wish/been flags. */
    public ObjectNode detail(Store.Params p, String userId) {
        synchronized (store) {
            return spotOut(spot(p.get("id")), Store.lang(p), userId);
        }
    }

    /**
     * POST spot: a new spot from {name, address, cat1, cat2, city, location{lat,lng,cc,...},
     * shortDesc, cost, way, open, close, phone, link, defaultDuration, spotImages}. Name and
     * category are required; a spot of the same name within DUPLICATE_METERS is refused.
     */
    public ObjectNode register(JsonNode body, Store.Params p, String userId) {
        synchronized (store) {
            needLogin(userId);
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            String name = body.path("name").asText("").trim();
            if (name.isEmpty()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Enter the name of the spot.");
            String cat1 = body.path("cat1").asText("").trim();
            if (cat1.isEmpty() || body.path("cat1").isNull()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Choose a category.");
            JsonNode loc = body.path("location");
            // the app sends location {cc, city, loc: {type: Point, coordinates: [lng, lat]}}
            JsonNode coordinates = loc.path("loc").path("coordinates");
            Double lat = coordinates.size() == 2 ? Double.valueOf(coordinates.get(1).asDouble()) : number(loc, "lat");
            Double lng = coordinates.size() == 2 ? Double.valueOf(coordinates.get(0).asDouble()) : number(loc, "lng");
            if (lat == null || lng == null) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "location needs lat and lng");
            for (ObjectNode s : spots().values()) {
                if (s.path("name").asText().equalsIgnoreCase(name) && meters(lat, lng, s) <= DUPLICATE_METERS) {
                    throw new Store.ApiException(Store.ERR_INVALID_PARAM, "This spot is already registered: " + s.path("name").asText());
                }
            }
            ObjectNode s = Store.JSON.createObjectNode();
            String id = "spot-" + UUID.randomUUID().toString().substring(0, 8);
            s.put("_id", id);
            s.put("serviceType", serviceTypeNear(lat, lng));
            s.put("cat1", Integer.parseInt(cat1.replaceAll("\\D", "").isEmpty() ? "0" : cat1.replaceAll("\\D.*", "")));
            if (!body.path("cat2").isNull() && !body.path("cat2").asText().isEmpty()) s.put("cat2", body.get("cat2").asText());
            s.put("name", name);
            s.put("popularity", 0);
            ObjectNode l = s.putObject("location");
            l.put("cc", loc.path("cc").asText(""));
            l.put("lat", lat);
            l.put("lng", lng);
            l.put("address", body.path("address").isNull() ? "" : body.path("address").asText(""));
            l.put("city", body.path("city").isNull() ? loc.path("city").asText("") : body.path("city").asText(""));
            for (String f : EDITABLE) if (body.hasNonNull(f)) s.set(f, body.get(f).deepCopy());
            s.set("spotImages", body.has("spotImages") && body.get("spotImages").isArray() ? owned(body.get("spotImages"), userId) : Store.JSON.createArrayNode());
            s.put("founderId", userId);
            String now = Store.iso(System.currentTimeMillis());
            s.put("createdAt", now);
            s.put("updatedAt", now);
            spots().put(id, s);
            return spotOut(s, Store.lang(p), userId);
        }
    }

    /** PUT spot?id=: changes the editable fields and/or spotImages that the body carries. */
    public ObjectNode modify(JsonNode body, Store.Params p, String userId) {
        synchronized (store) {
            needLogin(userId);
            ObjectNode s = spot(p.get("id"));
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            for (String f : EDITABLE) if (body.has(f)) s.set(f, body.get(f).deepCopy());
            if (body.has("spotImages")) {
                if (!body.get("spotImages").isArray()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "spotImages must be a list");
                s.set("spotImages", owned(body.get("spotImages"), userId));
            }
            s.put("updatedAt", Store.iso(System.currentTimeMillis()));
            s.put("modifierId", userId);
            return spotOut(s, Store.lang(p), userId);
        }
    }

    /** POST spotimages and noteimages (multipart): the upload kept by the plans' image store (served under /img/), answered as {uploadedFiles: [image]}. */
    public ObjectNode upload(com.sun.net.httpserver.HttpExchange ex, byte[] body, String userId) {
        needLogin(userId);
        ObjectNode data = Store.JSON.createObjectNode();
        data.putArray("uploadedFiles").addAll(store.planStore.uploadPhotos(ex, body, userId));
        return data;
    }

    /** POST spotreport: keeps the report ({spotId, ...} as sent) with its author. */
    public ObjectNode report(JsonNode body, String userId) {
        synchronized (store) {
            needLogin(userId);
            if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            String spotId = body.path("spotId").asText(body.path("spot").asText(""));
            spot(spotId);
            ObjectNode r = body.deepCopy();
            r.put("reporterId", userId);
            r.put("createdAt", Store.iso(System.currentTimeMillis()));
            reports.add(r);
            return r.deepCopy();
        }
    }

    /** The reports received so far (for checks). */
    public List<ObjectNode> reports() {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode r : reports) out.add(r.deepCopy());
            return out;
        }
    }

    /** The stored spot (a copy), or null. */
    public ObjectNode stored(String id) {
        synchronized (store) {
            ObjectNode s = spots().get(id);
            return s == null ? null : s.deepCopy();
        }
    }

    /** GET loaded/spot/<id>: counts one view of the spot, answers {viewCount}. */
    public ObjectNode viewed(String id) {
        synchronized (store) {
            ObjectNode s = spot(id);
            s.put("viewCount", s.path("viewCount").asInt() + 1);
            ObjectNode out = Store.JSON.createObjectNode();
            out.put("viewCount", s.get("viewCount").asInt());
            return out;
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Wish and been                                                       */
    /*-----------------------------------------------------------------------*/

    /** POST favorspot/add|remove {type: wish|been, spotId, cc}: answers the spot's new counts. */
    public ObjectNode favor(String work, JsonNode body, String userId) {
        synchronized (store) {
            needLogin(userId);
            if (body == null) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
            String type = body.path("type").asText("");
            if (!"wish".equals(type) && !"been".equals(type)) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "type must be wish or been");
            String spotId = body.path("spotId").asText("");
            spot(spotId);
            ObjectNode user = store.userMap().get(userId);
            String field = "wish".equals(type) ? "scrapSpots" : "beenSpots";
            ArrayNode list = user.has(field) ? (ArrayNode) user.get(field) : user.putArray(field);
            for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).asText().equals(spotId)) list.remove(i);
            if ("add".equals(work)) list.add(spotId);
            ObjectNode out = Store.JSON.createObjectNode();
            out.put("wishCount", count("scrapSpots", spotId));
            out.put("beenCount", count("beenSpots", spotId));
            return out;
        }
    }

    /** GET favorspots?userId=: the user's wished spots by country, [{cc, spotCount, images: [{imgSrc}]}]. */
    public ArrayNode favorSpots(Store.Params p) {
        synchronized (store) {
            ObjectNode user = store.userMap().get(p.get("userId"));
            if (user == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such user: " + p.get("userId"));
            Map<String, ObjectNode> byCc = new LinkedHashMap<>();
            for (JsonNode id : user.path("scrapSpots")) {
                ObjectNode s = spots().get(id.asText());
                if (s == null) continue;
                String cc = s.path("location").path("cc").asText();
                ObjectNode g = byCc.computeIfAbsent(cc, k -> {
                    ObjectNode n = Store.JSON.createObjectNode();
                    n.put("cc", k);
                    n.put("spotCount", 0);
                    n.putArray("images");
                    return n;
                });
                g.put("spotCount", g.get("spotCount").asInt() + 1);
                JsonNode images = s.path("spotImages");
                if (images.size() > 0 && g.get("images").size() < 4) {
                    ((ArrayNode) g.get("images")).addObject().set("imgSrc", images.get(0).deepCopy());
                }
            }
            ArrayNode out = Store.JSON.createArrayNode();
            byCc.values().forEach(out::add);
            return out;
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Hotel rooms                                                         */
    /*-----------------------------------------------------------------------*/

    /** GET hotel?spotId&checkInDate&checkOutDate&rooms: the spot's offers for those dates. */
    public ArrayNode hotel(Store.Params p) {
        synchronized (store) {
            ObjectNode s = spot(p.get("spotId"));
            if (!s.has("otas")) throw new Store.ApiException(Store.ERR_NOT_FOUND, "This spot takes no bookings");
            return prices(s, p);
        }
    }

    /** Each ota's price per room-night times nights and rooms. */
    private ArrayNode prices(ObjectNode s, Store.Params p) {
        long nights = 1;
        try {
            if (!Store.isEmpty(p.get("checkInDate")) && !Store.isEmpty(p.get("checkOutDate"))) {
                nights = ChronoUnit.DAYS.between(LocalDate.parse(p.get("checkInDate").trim()), LocalDate.parse(p.get("checkOutDate").trim()));
            }
        } catch (DateTimeParseException e) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Dates must be yyyy-MM-dd");
        }
        if (nights < 1) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "checkOutDate must be after checkInDate");
        JsonNode roomList = json(p.get("rooms"), "rooms"); // [{adults, children, ages}] a room
        int rooms = roomList == null || roomList.size() == 0 ? 1 : roomList.size();
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode ota : s.path("otas")) {
            ObjectNode o = ota.deepCopy();
            double cost = ota.path("pricePerNight").asDouble() * nights * rooms;
            o.put("cost", cost);
            o.put("nights", nights);
            o.put("rooms", rooms);
            o.put("formattedCost", String.format(Locale.US, "$%,.2f", cost));
            o.put("formattedCashBack", String.format(Locale.US, "%.0f%%", ota.path("cashBackRate").asDouble()));
            out.add(o);
        }
        return out;
    }

    /*-----------------------------------------------------------------------*/
    /*   Places                                                              */
    /*-----------------------------------------------------------------------*/

    /** GET geocode?lat&lng: {address, cc, city} of the nearest city (within 100 km) and spot street. */
    public ObjectNode geocode(Store.Params p) {
        synchronized (store) {
            double lat = coordinate(p, "lat", 90);
            double lng = coordinate(p, "lng", 180);
            String st = serviceTypeNear(lat, lng);
            if ("global".equals(st)) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No known place here");
            ObjectNode city = store.cityMap().get(st);
            ObjectNode nearest = null;
            for (ObjectNode s : spots().values()) {
                if (nearest == null || meters(lat, lng, s) < meters(lat, lng, nearest)) nearest = s;
            }
            ObjectNode out = Store.JSON.createObjectNode();
            String cityName = Store.localize(city.path("cityName"), Store.lang(p)).asText();
            out.put("address", nearest != null && meters(lat, lng, nearest) <= 300
                    ? "Near " + nearest.path("location").path("address").asText()
                    : String.format(Locale.US, "%.4f, %.4f, %s", lat, lng, cityName));
            out.put("cc", city.path("countryCode").asText());
            out.put("city", cityName);
            return out;
        }
    }

    /** GET searchText?text=: places (spots, cities) whose name holds the text, as [{name, formatted_address, geometry: {location}}]. */
    public ArrayNode searchText(Store.Params p) {
        synchronized (store) {
            String text = p.get("text");
            if (Store.isEmpty(text)) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "text is required");
            String t = text.trim().toLowerCase(Locale.ROOT);
            ArrayNode out = Store.JSON.createArrayNode();
            for (ObjectNode s : spots().values()) {
                if (s.path("name").asText().toLowerCase(Locale.ROOT).contains(t)
                        || s.path("location").path("address").asText().toLowerCase(Locale.ROOT).contains(t)) {
                    out.add(place(s.path("name").asText(), s.path("location").path("address").asText(), s.path("location")));
                }
            }
            for (ObjectNode c : store.cityMap().values()) {
                String name = Store.localize(c.path("cityName"), Store.lang(p)).asText();
                if (c.has("location") && name.toLowerCase(Locale.ROOT).contains(t)) out.add(place(name, name, c.get("location")));
            }
            return out;
        }
    }

    /**
     * GET autocomplete/place?text=: the place names (spot addresses, cities) holding the text, as
     * [{description}], at most 5, cities first.
     */
    public ArrayNode autocompletePlace(Store.Params p) {
        synchronized (store) {
            String t = p.get("text") == null ? "" : p.get("text").trim().toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();
            for (ObjectNode c : store.cityMap().values()) {
                if (c.has("location")) names.add(Store.localize(c.path("cityName"), Store.lang(p)).asText());
            }
            for (ObjectNode s : spots().values()) names.add(s.path("location").path("address").asText());
            ArrayNode out = Store.JSON.createArrayNode();
            for (String name : names) {
                if (t.isEmpty() || out.size() == 5) break;
                if (name.toLowerCase(Locale.ROOT).contains(t)) out.addObject().put("description", name);
            }
            return out;
        }
    }

    private static ObjectNode place(String name, String address, JsonNode loc) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("name", name);
        o.put("formatted_address", address);
        ObjectNode l = o.putObject("geometry").putObject("location");
        l.put("lat", loc.path("lat").asDouble());
        l.put("lng", loc.path("lng").asDouble());
        return o;
    }

    private static double coordinate(Store.Params p, String name, double max) {
        try {
            double v = Double.parseDouble(p.get(name).trim());
            if (Math.abs(v) > max) throw new NumberFormatException();
            return v;
        } catch (RuntimeException e) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, name + " must be a coordinate");
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Helpers                                                             */
    /*-----------------------------------------------------------------------*/

    /** What the list items and the detail screen read. */
    ObjectNode spotOut(ObjectNode s, String lang, String userId) {
        ObjectNode out = s.deepCopy();
        String id = s.get("_id").asText();
        out.remove("founderId");
        out.remove("modifierId");
        out.put("noteCount", store.noteCountOf(id));
        ObjectNode city = store.cityMap().get(s.path("serviceType").asText());
        out.put("city", city == null ? "" : Store.localize(city.path("cityName"), lang).asText());
        ObjectNode loc = out.has("location") ? (ObjectNode) out.get("location") : out.putObject("location");
        ObjectNode point = loc.putObject("loc");
        point.put("type", "Point");
        point.putArray("coordinates").add(loc.path("lng").asDouble()).add(loc.path("lat").asDouble());
        if (!out.has("spotImages")) out.putArray("spotImages");
        out.set("spotTmpImages", out.get("spotImages").deepCopy()); // the photo viewer's list
        store.shareFields(out, s, userId, lang);
        out.put("referenceCount", referenceCount(s));
        out.put("wishCount", count("scrapSpots", id));
        out.put("beenCount", count("beenSpots", id));
        ObjectNode me = userId == null ? null : store.userMap().get(userId);
        out.put("isAlreadyWish", me != null && has(me.path("scrapSpots"), id));
        out.put("isAlreadyBeen", me != null && has(me.path("beenSpots"), id));
        String founderId = s.path("founderId").asText("");
        ObjectNode founder = out.putObject("founder");
        ObjectNode user = store.userMap().get(founderId);
        founder.put("_id", founderId);
        founder.put("nickname", user == null ? "" : user.path("nickname").asText());
        if (user != null && user.has("profileImg")) founder.set("profileImg", user.get("profileImg").deepCopy());
        return out;
    }

    /** A copy of the images, each new one (no owner yet) owned by the user who sends it. */
    private ArrayNode owned(JsonNode images, String userId) {
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode image : images) {
            if (!image.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "spotImages holds images");
            ObjectNode copy = image.deepCopy();
            if (!copy.has("owner")) {
                ObjectNode owner = copy.putObject("owner");
                owner.put("_id", userId);
                owner.put("nickname", store.userMap().get(userId).path("nickname").asText());
            }
            out.add(copy);
        }
        return out;
    }

    private ObjectNode spot(String id) {
        ObjectNode s = id == null ? null : spots().get(id);
        if (s == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such spot: " + id);
        return s;
    }

    /** Plans whose days name the spot. */
    private int referenceCount(ObjectNode s) {
        String id = s.get("_id").asText();
        int n = 0;
        for (ObjectNode plan : store.planMap().values()) if (plan.findValuesAsText("spotId").contains(id)) n++;
        return n;
    }

    private int count(String field, String spotId) {
        int n = 0;
        for (ObjectNode u : store.userMap().values()) if (has(u.path(field), spotId)) n++;
        return n;
    }

    /** The city whose centre is nearest, else global. */
    private String serviceTypeNear(double lat, double lng) {
        String best = "global";
        double bestM = 100_000; // within 100 km
        for (ObjectNode c : store.cityMap().values()) {
            if (!c.has("location")) continue;
            double m = meters(lat, lng, c.get("location").path("lat").asDouble(), c.get("location").path("lng").asDouble());
            if (m < bestM) {
                bestM = m;
                best = c.get("serviceType").asText();
            }
        }
        return best;
    }

    private static boolean has(JsonNode array, String value) {
        for (JsonNode v : array) if (v.asText().equals(value)) return true;
        return false;
    }

    static double meters(double lat, double lng, ObjectNode spot) {
        JsonNode l = spot.path("location");
        return meters(lat, lng, l.path("lat").asDouble(), l.path("lng").asDouble());
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6_371_000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static JsonNode json(String text, String name) {
        if (Store.isEmpty(text)) return null;
        try {
            return Store.JSON.readTree(text);
        } catch (Exception e) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, name + " is not valid JSON");
        }
    }

    private static Double number(JsonNode node, String field) {
        JsonNode v = node.path(field);
        if (v.isNumber()) return v.asDouble();
        if (v.isTextual()) {
            try {
                return Double.valueOf(v.asText().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static void needLogin(String userId) {
        if (userId == null) throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Please log in.");
    }

}
