/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the discover
 * endpoints (sitemap, city autocomplete, spots by region, name, category and distance, campaigns)
 * and the web pages on the app's host, answered from the Store's cities, spots, plans and posts,
 * the cash-back partners and the seed's campaigns and page texts.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DiscoverStore {

    private final Store store;
    private final List<ObjectNode> campaigns = new ArrayList<>();
    private final JsonNode pages;

    DiscoverStore(Store store) {
        this.store = store;
        try (InputStream in = DiscoverStore.class.getResourceAsStream("/wishbeen/server/seed.json")) {
            JsonNode seed = Store.JSON.readTree(in);
            pages = seed.path("webPages");
            JsonNode list = seed.path("campaigns");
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

    /**
     * The web pages that the app's web views open on its own host (terms, privacy, about, the
     * flight and hotel widgets, the cash-back partners, a post's ticket by its item), as plain
     * HTML: the seed's title and text for the path (and target), the cash-back partners or
     * campaigns the page names (a ticket: its post and the post's campaign), and links on the
     * app's link host to the most liked plans and most popular spots, which the app opens in its
     * own screens. Any other path answers 404.
     */
    void servePage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = WishBeenServer.parseQuery(ex.getRequestURI().getRawQuery());
        JsonNode page = pages.path(path + (q.containsKey("target") ? "?target=" + q.get("target") : ""));
        StringBuilder html = new StringBuilder();
        synchronized (store) {
            ObjectNode post = null;
            for (ObjectNode p : store.posts.values()) if (p.path("commerce").path("url").asText().equals(path + "?item=" + q.get("item"))) post = p;
            if (page.isMissingNode() || path.equals("/commerce/ticket") && post == null) {
                WishBeenServer.send(ex, 404, "text/plain; charset=UTF-8", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String title = esc(page.path("title").asText());
            html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title).append("</title></head><body><h1>")
                    .append(title).append("</h1><p>").append(esc(page.path("text").asText())).append("</p><ul>");
            if (post != null) item(html, post.path("title").asText() + ": " + post.path("commerce").path("buttonText").asText());
            for (JsonNode g : page.has("partners") ? WishBeenServer.earnings().cashBackPartnerGroups() : Store.JSON.createArrayNode()) {
                if (!page.path("partners").asText().equals("*") && !page.path("partners").asText().equals(g.path("name").asText())) continue;
                for (JsonNode partner : g.path("partners")) {
                    item(html, partner.path("name").asText() + ": " + partner.path("desc").asText() + ", " + partner.path("formattedCashBackRate").asText() + " cash back");
                }
            }
            for (ObjectNode c : campaigns) {
                if (c.path("active").asBoolean(true) && (page.path("campaigns").asBoolean() || post != null && c.get("_id").asText().equals(post.path("cpId").asText()))) {
                    item(html, c.path("title").asText() + ": " + c.path("revenueDesc").asText());
                }
            }
            html.append("</ul><h2>Popular</h2><ul>");
            store.plans.values().stream().filter(x -> x.path("isPublic").asBoolean(true))
                    .sorted(Comparator.comparingInt((ObjectNode x) -> -x.path("likes").size()).thenComparing(x -> x.get("_id").asText()))
                    .limit(3).forEach(x -> link(html, "plan", x));
            store.spots.values().stream().sorted(Comparator.comparingInt((ObjectNode x) -> -x.path("popularity").asInt()))
                    .limit(3).forEach(x -> link(html, "spot", x));
        }
        html.append("</ul></body></html>");
        WishBeenServer.send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void item(StringBuilder html, String text) {
        html.append("<li>").append(esc(text)).append("</li>");
    }

    private static void link(StringBuilder html, String type, ObjectNode content) {
        html.append("<li><a href=\"").append(Store.APP_LINK_HOST).append('/').append(type).append('/').append(esc(content.get("_id").asText()))
                .append("\">").append(esc(content.path("name").asText())).append("</a></li>");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
