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
        String lang = Store.lang(p);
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
        String lang = Store.lang(p);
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
