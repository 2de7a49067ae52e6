/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the discover
 * endpoints (sitemap, city autocomplete, spots by region, name, category and distance, campaigns),
 * answered from the Store's cities, spots and posts and the seed's campaigns.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DiscoverStore {

    private final Store store;
    private final List<ObjectNode> campaigns = new ArrayList<>();

    DiscoverStore(Store store) {
        this.store = store;
        try (InputStream in = DiscoverStore.class.getResourceAsStream("/wishbeen/server/seed.json")) {
            JsonNode list = Store.JSON.readTree(in).path("campaigns");
            for (JsonNode c : list) {
                if (!store.posts().containsKey(c.path("postIdForDesc").asText())) {
                    throw new IllegalStateException("campaign " + c.get("_id") + " names an unknown post");
                }
                campaigns.add((ObjectNode) c.deepCopy());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String lang(Store.Params p) {
        String l = p.get("language");
        return l == null || l.trim().isEmpty() ? "en" : l.trim().split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    private String text(JsonNode node, String lang) {
        return Store.localize(node, lang).asText();
    }

    private String countryName(String cc, String lang) {
        return text(store.define().path("country").path(cc), lang);
    }

    /**
     * GET sitemap: [{serviceType, continentName, countries: [{serviceType, countryName, cities:
     * [{serviceType, cityName}]}]}]; the world (global) first, then continents by their cities.
     */
    public ArrayNode sitemap(Store.Params p) {
        String lang = lang(p);
        ArrayNode out = Store.JSON.createArrayNode();
        synchronized (store) {
            Map<String, ObjectNode> continents = new LinkedHashMap<>();
            Map<String, ObjectNode> countries = new LinkedHashMap<>();
            for (ObjectNode city : store.cities().values()) {
                String st = city.get("serviceType").asText();
                if (st.equals("global")) {
                    ObjectNode world = out.insertObject(0);
                    world.put("serviceType", st);
                    world.put("continentName", text(city.path("cityName"), lang));
                    world.putArray("countries");
                    continue;
                }
                String continentId = "continent-" + text(city.path("continentName"), "en").toLowerCase(Locale.ROOT);
                ObjectNode continent = continents.computeIfAbsent(continentId, id -> {
                    ObjectNode c = out.addObject();
                    c.put("serviceType", id);
                    c.put("continentName", text(city.path("continentName"), lang));
                    c.putArray("countries");
                    return c;
                });
                String cc = city.path("countryCode").asText();
                ObjectNode country = countries.computeIfAbsent(cc, code -> {
                    ObjectNode c = ((ArrayNode) continent.get("countries")).addObject();
                    c.put("serviceType", "country-" + code.toLowerCase(Locale.ROOT));
                    c.put("countryName", countryName(code, lang));
                    c.putArray("cities");
                    return c;
                });
                ObjectNode row = ((ArrayNode) country.get("cities")).addObject();
                row.put("serviceType", st);
                row.put("cityName", text(city.path("cityName"), lang));
            }
        }
        return out;
    }

    /**
     * GET autocomplete/city: the cities whose name (any language), searchStr or serviceType
     * starts a word with the text, as [{serviceType, cityName, countryName, continentName}]; an
     * empty text lists every city.
     */
    public ArrayNode autocompleteCity(Store.Params p) {
        String lang = lang(p);
        String t = p.get("text") == null ? "" : p.get("text").trim().toLowerCase(Locale.ROOT);
        ArrayNode out = Store.JSON.createArrayNode();
        synchronized (store) {
            for (ObjectNode city : store.cities().values()) {
                String st = city.get("serviceType").asText();
                if (st.equals("global")) continue;
                List<String> names = new ArrayList<>(List.of(st, city.path("searchStr").asText()));
                JsonNode name = city.path("cityName");
                if (name.has("$i18n")) name.get("$i18n").forEach(n -> names.add(n.asText()));
                boolean hit = t.isEmpty();
                for (String n : names) {
                    for (String word : n.toLowerCase(Locale.ROOT).split("\\s+")) hit |= !word.isEmpty() && word.startsWith(t);
                    hit |= n.toLowerCase(Locale.ROOT).startsWith(t);
                }
                if (!hit) continue;
                ObjectNode row = out.addObject();
                row.put("serviceType", st);
                row.put("cityName", text(name, lang));
                row.put("countryName", countryName(city.path("countryCode").asText(), lang));
                row.put("continentName", text(city.path("continentName"), lang));
            }
        }
        return out;
    }

    /**
     * GET spots: {"spots": [...], "count": n}. Filters cat1, cat2, searchByName (in name),
     * searchByRegion (a city), location {lng, lat[, d]} with distance in meters; sortBy distance
     * (nearest first), referenceCount (most posts first), else popularity; offset and size page.
     */
    public ObjectNode spots(Store.Params p) {
        String lang = lang(p);
        int offset = p.getInt("offset", 0, 0, 1_000_000);
        int size = p.getInt("size", 20, 1, 100);
        String cat1 = p.get("cat1");
        String cat2 = p.get("cat2");
        String name = p.get("searchByName");
        String region = p.get("searchByRegion");
        double[] here = null;
        double maxMeters = Double.MAX_VALUE;
        if (!empty(p.get("location"))) {
            JsonNode loc;
            try {
                loc = Store.JSON.readTree(p.get("location"));
            } catch (IOException e) {
                loc = null;
            }
            if (loc == null || !loc.path("lat").isNumber() || !loc.path("lng").isNumber()) {
                throw new Store.ApiException(Store.ERR_INVALID_PARAM, "location must be {\"lng\":..,\"lat\":..}");
            }
            here = new double[]{loc.get("lat").asDouble(), loc.get("lng").asDouble()};
            Integer d = p.getIntOrNull("distance");
            if (d == null && loc.has("d")) d = loc.get("d").asInt();
            if (d != null && d >= 0) maxMeters = d;
        }
        String sortBy = empty(p.get("sortBy")) ? "score" : p.get("sortBy");
        ObjectNode result = Store.JSON.createObjectNode();
        ArrayNode out = result.putArray("spots");
        synchronized (store) {
            String regionType = null;
            if (!empty(region)) {
                for (ObjectNode city : store.cities().values()) {
                    String st = city.get("serviceType").asText();
                    if (st.equalsIgnoreCase(region.trim()) || city.path("searchStr").asText().equalsIgnoreCase(region.trim())
                            || text(city.path("cityName"), lang).equalsIgnoreCase(region.trim())) regionType = st;
                }
                if (regionType == null) regionType = "";  // no such city: nothing matches
            }
            List<ObjectNode> hits = new ArrayList<>();
            Map<String, Double> meters = new LinkedHashMap<>();
            for (ObjectNode s : store.spots().values()) {
                if (!empty(cat1) && !cat1.equals(s.path("cat1").asText())) continue;
                if (!empty(cat2) && !cat2.equals(s.path("cat2").asText())) continue;
                if (!empty(name) && !s.path("name").asText().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) continue;
                if (regionType != null && !"global".equals(regionType) && !regionType.equals(s.path("serviceType").asText())) continue;
                if (here != null) {
                    double m = meters(here[0], here[1], s.path("location").path("lat").asDouble(), s.path("location").path("lng").asDouble());
                    if (m > maxMeters) continue;
                    meters.put(s.get("_id").asText(), m);
                }
                hits.add(s);
            }
            Comparator<ObjectNode> order;
            if (sortBy.equals("distance") && here != null) {
                order = Comparator.comparingDouble(s -> meters.get(s.get("_id").asText()));
            } else if (sortBy.equals("referenceCount")) {
                order = Comparator.comparingInt(s -> -noteCount(s.get("_id").asText()));
            } else {
                order = Comparator.comparingInt(s -> -s.path("popularity").asInt());
            }
            hits.sort(order.thenComparing(s -> s.get("_id").asText()));
            for (int i = offset; i < hits.size() && i < offset + size; i++) out.add(spotOut(hits.get(i), lang));
            result.put("count", hits.size());
        }
        return result;
    }

    private int noteCount(String spotId) {
        int n = 0;
        for (ObjectNode post : store.posts().values()) if (spotId.equals(post.path("wroteAtSpot").asText())) n++;
        return n;
    }

    /** A spot as the list reads it, with its point at location.loc.coordinates [lng, lat]. */
    private ObjectNode spotOut(ObjectNode s, String lang) {
        ObjectNode out = s.deepCopy();
        ObjectNode location = out.with("location");
        ObjectNode loc = location.putObject("loc");
        loc.put("type", "Point");
        loc.putArray("coordinates").add(location.path("lng").asDouble()).add(location.path("lat").asDouble());
        int notes = noteCount(s.get("_id").asText());
        out.put("noteCount", notes);
        out.put("referenceCount", notes);
        ObjectNode city = store.cities().get(s.path("serviceType").asText());
        out.put("city", city == null ? "" : text(city.path("cityName"), lang));
        if (!out.has("spotImages")) out.putArray("spotImages");
        return out;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6_371_000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /**
     * GET campaigns: the active campaigns, sortBy latest (default, newest first) or popular (most
     * liked post first), page pageNum of perPage, as [{_id, title, revenueDesc, content:
     * {imageUrl}, postIdForDesc}].
     */
    public ArrayNode campaigns(Store.Params p) {
        int pageNum = p.getInt("pageNum", 0, 0, 100_000);
        int perPage = p.getInt("perPage", 20, 1, 100);
        String sortBy = empty(p.get("sortBy")) ? "latest" : p.get("sortBy");
        if (!sortBy.equals("latest") && !sortBy.equals("popular")) {
            throw new Store.ApiException(Store.ERR_INVALID_PARAM, "Unknown sortBy: " + sortBy);
        }
        ArrayNode out = Store.JSON.createArrayNode();
        synchronized (store) {
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode c : campaigns) if (c.path("active").asBoolean(true)) list.add(c);
            Comparator<ObjectNode> order = sortBy.equals("popular")
                    ? Comparator.comparingInt(c -> -store.posts().get(c.get("postIdForDesc").asText()).path("likes").size())
                    : Comparator.comparingInt(c -> c.path("daysAgo").asInt());
            list.sort(order.thenComparing(c -> c.get("_id").asText()));
            for (int i = pageNum * perPage; i < list.size() && i < (pageNum + 1) * perPage; i++) {
                ObjectNode c = list.get(i).deepCopy();
                c.remove("daysAgo");
                c.remove("active");
                out.add(c);
            }
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
