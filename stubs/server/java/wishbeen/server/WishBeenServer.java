/*
 * Part of the local replacement of the app's API server: a plain HTTP server on the JDK's
 * com.sun.net.httpserver, listening on localhost:8280, that answers the app's requests from the
 * in-memory Store. In the DEV server environment the app's request host is
 * "http://localhost:8280" + "/" + request_host_surfix, so every endpoint lives under /api.
 */
package wishbeen.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WishBeenServer {

    public static final int PORT = 8280;
    /** "/" + request_host_surfix ("api"); the DEV request host is http://localhost:8280/api. */
    public static final String CONTEXT = "/api";
    /** Name of the session cookie set on login and read by every endpoint. */
    public static final String SESSION_COOKIE = "wb_sid";

    private static HttpServer server;
    private static Store store;
    static PostStore posts;
    private static DiscoverStore discover;
    private static MyPageStore myPage;
    private static EarningStore earnings;
    private static volatile boolean logRequests;

    private WishBeenServer() {
    }

    /** Starts the server once per JVM (later calls do nothing), with a store fresh from the seed. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Store seeded = Store.fromSeed();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext(CONTEXT, WishBeenServer::handle);
            s.createContext(PlanStore.IMAGE_CONTEXT, ex -> seeded.planStore.serveImage(ex));
            s.createContext(PlanStore.STATIC_MAP_CONTEXT, PlanStore::serveStaticMap);
            s.createContext("/", ex -> discover.servePage(ex)); // the web pages, on paths no other context takes
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "wishbeen-server");
                t.setDaemon(true);
                return t;
            }));
            store = seeded;
            posts = new PostStore(seeded);
            discover = new DiscoverStore(seeded);
            myPage = new MyPageStore(seeded);
            earnings = new EarningStore(seeded);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on localhost:" + PORT, e);
        }
    }

    /** The running server's store (starts the server if needed). */
    public static synchronized Store store() {
        start();
        return store;
    }

    /** The posts, likes, comments and reports part of the store (starts the server if needed). */
    public static synchronized PostStore posts() {
        start();
        return posts;
    }

    /** The my-page, notification and setting part of the running server. */
    public static synchronized MyPageStore myPage() {
        start();
        return myPage;
    }

    /** The earnings part of the running server (travel writer, influencer, points, cash back, bank account). */
    public static synchronized EarningStore earnings() {
        start();
        return earnings;
    }

    /** "http://localhost:8280/api": what the app's Initializer.requestHostUrl is in DEV. */
    public static String baseUrl() {
        return "http://localhost:" + PORT + CONTEXT;
    }

    public static void main(String[] args) {
        logRequests = true;
        start();
        System.out.println("WishBeen local API server on " + baseUrl());
    }

    /*-----------------------------------------------------------------------*/
    /*   Routing                                                             */
    /*-----------------------------------------------------------------------*/

    /** One parsed request. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Store.Params params;
        final String sessionId;
        final String userId;
        final byte[] body;

        Request(HttpExchange exchange, String method, String path, Store.Params params, String sessionId,
                String userId, byte[] body) {
            this.exchange = exchange;
            this.method = method;
            this.path = path;
            this.params = params;
            this.sessionId = sessionId;
            this.userId = userId;
            this.body = body;
        }

        byte[] body() {
            return body;
        }

        /** The i-th segment of the path ("/note/n1/like": 0 "note", 1 "n1", 2 "like"). */
        String seg(int i) {
            return path.substring(1).split("/")[i];
        }

        /** The last path segment, decoded: the id of a "/*" route. */
        String lastSegment() {
            return decode(path.substring(path.lastIndexOf('/') + 1));
        }

        /** Every value of a repeated query parameter ("themes=1&themes=3"), in order. */
        List<String> all(String name) {
            List<String> out = new java.util.ArrayList<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw == null) return out;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) out.add(decode(pair.substring(eq + 1)));
            }
            return out;
        }

        /** The body as JSON (application/json) or as fields (application/x-www-form-urlencoded). */
        JsonNode json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (text.isEmpty()) {
                return null;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                ObjectNode out = Store.JSON.createObjectNode();
                parseQuery(text).forEach(out::put);
                return out;
            }
            try {
                return Store.JSON.readTree(text);
            } catch (JsonProcessingException e) {
                throw new Store.ApiException(Store.ERR_INVALID_PARAM, "The body is not valid JSON");
            }
        }
    }

    interface Handler {
        JsonNode handle(Request r);
    }

    /** path below CONTEXT, then method, to handler. */
    private static final Map<String, Map<String, Handler>> ROUTES = new LinkedHashMap<>();

    static {
        route("GET", "/versionInfo", r -> store.versionInfo());
        route("GET", "/initdata", r -> store.initData(r.params, r.userId));
        route("POST", "/push/registration", r -> store.registerDevice(r.json(), r.userId));
        route("GET", "/mainpage/curation", r -> store.mainPageCuration(r.params));
        route("GET", "/search/notes", r -> store.searchNotes(r.params));
        // spots (SpotStore)
        route("GET", "/spots", r -> store.spots().list(r.params, r.userId));
        route("GET", "/spot", r -> store.spots().detail(r.params, r.userId));
        route("POST", "/spot", r -> store.spots().register(r.json(), r.params, r.userId));
        route("PUT", "/spot", r -> store.spots().modify(r.json(), r.params, r.userId));
        route("POST", "/spotimages", r -> store.spots().upload(r.exchange, r.body(), r.userId));
        route("POST", "/spotreport", r -> store.spots().report(r.json(), r.userId));
        route("POST", "/favorspot/add", r -> store.spots().favor("add", r.json(), r.userId));
        route("POST", "/favorspot/remove", r -> store.spots().favor("remove", r.json(), r.userId));
        route("GET", "/favorspots", r -> store.spots().favorSpots(r.params));
        route("GET", "/hotel", r -> store.spots().hotel(r.params));
        route("GET", "/loaded/spot/*", r -> store.spots().viewed(r.path.substring("/loaded/spot/".length())));
        route("GET", "/geocode", r -> store.spots().geocode(r.params));
        route("GET", "/searchText", r -> store.spots().searchText(r.params));
        route("GET", "/autocomplete/place", r -> store.spots().autocompletePlace(r.params));
        PostStore.routes();
        AccountStore.routes();
        // plans (PlanStore); "/*" routes take the last path segment as an id
        route("GET", "/plans", r -> store.planStore.list(r.params, r.all("themes"), r.userId));
        route("GET", "/plan", r -> store.planStore.get(r.params, r.userId));
        route("POST", "/plan", r -> store.planStore.create(r.json(), r.userId, Store.lang(r.params)));
        route("POST", "/planlike", r -> store.planStore.like(r.json(), r.userId));
        route("POST", "/bookmark/*", r -> store.planStore.bookmark(r.lastSegment(), true, r.userId));
        route("DELETE", "/bookmark/*", r -> store.planStore.bookmark(r.lastSegment(), false, r.userId));
        route("POST", "/planscrap", r -> store.planStore.scrap(r.json(), r.userId, Store.lang(r.params)));
        route("POST", "/sharedByInfluencer", r -> store.planStore.sharedByInfluencer(r.json(), r.userId));
        route("PUT", "/plan", r -> store.planStore.update(r.params, r.json(), r.userId));
        route("DELETE", "/plan/*", r -> store.planStore.delete(r.lastSegment(), r.userId));
        route("PUT", "/plan/image", r -> store.planStore.setImage(r.json(), r.userId));
        route("PUT", "/plan/publish", r -> store.planStore.publish(r.json(), r.userId));
        route("PUT", "/plan/publishForPvr", r -> store.planStore.publishForRevenue(r.json(), r.userId));
        route("POST", "/planphotos", r -> store.planStore.uploadPhotos(r.exchange, r.body(), r.userId));
        route("GET", "/loaded/plan/*", r -> store.planStore.viewed(r.lastSegment(), r.userId));
        route("GET", "/comments", r -> store.planStore.listComments(r.params));
        route("POST", "/comment", r -> store.planStore.addComment(r.json(), r.userId));
        route("DELETE", "/comment/*", r -> store.planStore.deleteComment(r.lastSegment(), r.userId));
        route("GET", "/fbCount", r -> store.planStore.fbCount(r.params));
        route("GET", "/fbComments", r -> store.planStore.fbComments(r.params));
        route("GET", "/sitemap", r -> discover.sitemap(r.params));
        route("GET", "/autocomplete/city", r -> discover.autocompleteCity(r.params));
        route("GET", "/campaigns", r -> discover.campaigns(r.params));
        // my page, notifications, settings (MyPageStore)
        route("GET", "/bookmarks", r -> myPage.bookmarks(r.params, r.userId));
        route("POST", "/profileUpload", r -> myPage.upload("profileImg", r));
        route("POST", "/background", r -> myPage.upload("backImg", r));
        route("GET", "/mynotices", r -> myPage.myNotices(r.params, r.userId));
        route("PUT", "/mynotice/*", r -> myPage.confirm(lastSegment(r), r.userId));
        route("PUT", "/user/mynotice", r -> myPage.confirmAll(r.json(), r.userId));
        route("GET", "/newmynotice/count", r -> myPage.newCount(r.userId));
        route("GET", "/push/device", r -> myPage.pushDevice(r.params));
        route("POST", "/push/setting", r -> myPage.pushSetting(r.json()));
        // earnings (EarningStore)
        EarningStore.routes();
    }

    /** The last path segment: the id of a "/.../*" route. */
    private static String lastSegment(Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    /** A path may hold "*" segments, each matching any one segment (an id). */
    static void route(String method, String path, Handler handler) {
        ROUTES.computeIfAbsent(path, k -> new LinkedHashMap<>()).put(method, handler);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int status;
        ObjectNode answer = Store.JSON.createObjectNode();
        try {
            Map<String, Handler> byMethod = routeOf(path);
            if (byMethod == null) {
                status = 404;
                error(answer, 404, "No such API: " + method + " " + CONTEXT + path);
            } else if (!byMethod.containsKey(method)) {
                status = 405;
                ex.getResponseHeaders().add("Allow", String.join(", ", byMethod.keySet()));
                error(answer, 405, method + " is not allowed on " + CONTEXT + path);
            } else {
                store.checkOpen();
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
                String sid = cookie(ex.getRequestHeaders(), SESSION_COOKIE);
                Request r = new Request(ex, method, path, new Store.Params(parseQuery(ex.getRequestURI().getRawQuery())),
                        sid, store.userOfSession(sid), body);
                JsonNode data = byMethod.get(method).handle(r);
                status = 200;
                answer.put("resultCode", 0);
                answer.set("data", data);
            }
        } catch (Store.ApiException e) {
            // RequestException reads a non-zero resultCode and errors[0]; it needs HTTP 200 to get there.
            status = 200;
            answer.removeAll();
            error(answer, e.resultCode, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer.removeAll();
            error(answer, 500, "Internal error: " + e);
        }
        send(ex, status, "application/json; charset=UTF-8", Store.JSON.writeValueAsBytes(answer));
        if (logRequests) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + status + " resultCode="
                    + answer.path("resultCode").asInt());
        }
    }

    /** Sends the whole answer: status, its Content-Type and the bytes. */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, Handler> routeOf(String path) {
        Map<String, Handler> exact = ROUTES.get(path);
        if (exact != null) return exact;
        String[] segs = path.split("/", -1);
        for (Map.Entry<String, Map<String, Handler>> e : ROUTES.entrySet()) {
            String[] pat = e.getKey().split("/", -1);
            boolean same = pat.length == segs.length;
            for (int i = 0; same && i < pat.length; i++) {
                same = pat[i].equals("*") ? !segs[i].isEmpty() : pat[i].equals(segs[i]);
            }
            if (same) return e.getValue();
        }
        return null;
    }

    private static void error(ObjectNode answer, int code, String message) {
        answer.put("resultCode", code);
        answer.putArray("errors").add(message);
    }

    /*-----------------------------------------------------------------------*/
    /*   Cookies and query strings                                           */
    /*-----------------------------------------------------------------------*/

    /**
     * Sets the session cookie (for the login endpoint). The app keeps only "name=value" before the
     * first ";" of each Set-Cookie line and needs that ";" to be there.
     */
    static void setSessionCookie(HttpExchange ex, String sessionId) {
        addSetCookie(ex, SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
    }

    /**
     * Adds a Set-Cookie line under that exact name, as a real server sends it: the JDK's Headers
     * would write it as "Set-cookie", which a client that looks the name up case-sensitively (the
     * JVM's HttpURLConnection, the app's RequestAsyncTask) misses. The name goes straight into the
     * map that Headers writes out.
     */
    @SuppressWarnings("unchecked")
    static void addSetCookie(HttpExchange ex, String value) {
        try {
            java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            long offset = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(ex.getResponseHeaders(), offset);
            map.computeIfAbsent("Set-Cookie", k -> new java.util.ArrayList<>()).add(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Value of a cookie from the Cookie header(s) ("a=1; b=2"), or null. */
    static String cookie(Headers headers, String name) {
        List<String> lines = headers.get("Cookie");
        if (lines == null) {
            return null;
        }
        for (String line : lines) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /** "a=1&b=x%20y" to {a=1, b=x y}; the first value of a repeated name wins. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.putIfAbsent(name, value);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray "%" is kept as sent
        }
    }
}
