package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.welsalio.config.WelsalioUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own servers (the API server, the account server, the suggest server and the
 * notice server), which can't be had here. One small HTTP server on this machine: the app's settings
 * point at http://localhost:18080/ (api/, account/, ac, notice/). It answers from the data file that a
 * run gives it and from what the app has sent it, and it keeps every request it receives.
 *
 * Data file (JSON): {"top": {"<category id>": [item, ...]}, ...}; an item has the fields of TopItem, its
 * url a path on the site.
 */
public class StandInServer {

    public static final int PORT = 18080;

    /** Items per page of v2/top. */
    public static final int TOP_PAGE_SIZE = 20;

    /** One request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final Map<String, List<String>> headers;

        /** Set by a route that answers with more than JSON: its status, headers and an HTML page. */
        public int status = 200;
        public final Map<String, List<String>> answerHeaders = new LinkedHashMap<>();
        public String page;

        Received(String method, String path, Map<String, String> query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    /** What a route answers: a status and a JSON body. */
    public interface Route {
        JsonElement answer(Received request, StandInServer server) throws IOException;
    }

    /** An answer that is not JSON (an image): its content type and bytes, sent as they are. */
    @SuppressWarnings("deprecation")
    public static class Bytes extends JsonElement {
        public final String type;
        public final byte[] bytes;

        public Bytes(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        @Override
        public JsonElement deepCopy() {
            return this;
        }
    }

    public final JsonObject data;
    /** The account server's routes: the one place that hands out and checks API tokens. */
    AccountRoutes accounts;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;

    public StandInServer(JsonObject data) {
        this.data = data != null ? data : new JsonObject();
        route("GET /api/v2/top", StandInServer::top);
        NoticeRoutes.register(this);
        AnalyticsRoutes.register(this);
        AdRoutes.register(this);
        WidgetRoutes.register(this);
        SiteRoutes.register(this);
        BookmarkRoutes.register(this);
        RegisterRoutes.register(this);
        AccountRoutes.register(this);
        FeedRoutes.register(this);
    }

    /** The route for "METHOD /path": an exact key, else the longest key ending in "*" that is its prefix. */
    public Route find(String key) {
        Route route = routes.get(key);
        if (route != null) {
            return route;
        }
        int best = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1)) && k.length() > best) {
                best = k.length();
                route = e.getValue();
            }
        }
        return route;
    }

    /** Adds a route, keyed by method and path ("GET /api/v2/top", or a prefix: "GET /api/odai/*"). */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    public static JsonObject readData(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static StandInServer start(JsonObject data) throws IOException {
        StandInServer server = new StandInServer(data);
        server.http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    /** The requests received on a path, in order. */
    public List<Received> receivedOn(String method, String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.method.equals(method) && r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (body.length() > 0 && String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parseQuery(body));
        }
        Received request = new Received(method, path, query, body, exchange.getRequestHeaders());
        received.add(request);

        int status = 200;
        JsonElement answer;
        Route route = find(method + " " + path);
        try {
            answer = route != null ? route.answer(request, this) : null;
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null && request.page == null) {
            status = 404;
            answer = result(404, 4040, "not found");
        } else {
            status = request.status;
        }
        byte[] bytes = answer instanceof Bytes ? ((Bytes) answer).bytes
                : (request.page != null ? request.page : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().putAll(request.answerHeaders);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof Bytes ? ((Bytes) answer).type
                : request.page != null ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A response with the service's status and result codes (200 and 1000 when valid). */
    public static JsonObject result(int statusCode, int resultCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("resultCode", resultCode);
        if (message != null) {
            o.addProperty("resultMessage", message);
        }
        return o;
    }

    public static JsonObject ok() {
        return result(200, 1000, null);
    }

    /** A success answer that carries its result under "result". */
    public static JsonObject answer(JsonElement result) {
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** The array under name in o, added empty where o has none. */
    public static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) {
            o.add(name, new JsonArray());
        }
        return o.getAsJsonArray(name);
    }

    /** v2/top?ids=a,b&pages=1,2: each category's page of top items, and whether another follows. */
    static JsonElement top(Received request, StandInServer server) {
        String[] ids = request.query.getOrDefault("ids", "").split(",");
        String[] pages = request.query.getOrDefault("pages", "").split(",");
        JsonObject top = server.data.has("top") ? server.data.getAsJsonObject("top") : new JsonObject();
        JsonArray categories = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].isEmpty()) {
                continue;
            }
            int page = i < pages.length && !pages[i].isEmpty() ? Integer.parseInt(pages[i]) : 1;
            JsonArray all = top.has(ids[i]) ? top.getAsJsonArray(ids[i]) : new JsonArray();
            JsonArray items = new JsonArray();
            int from = (page - 1) * TOP_PAGE_SIZE;
            for (int j = from; j < Math.min(all.size(), from + TOP_PAGE_SIZE); j++) {
                items.add(onSite(all.get(j).getAsJsonObject()));
            }
            JsonObject p = new JsonObject();
            p.addProperty("page", page);
            p.add("items", items);
            p.addProperty("hasNext", all.size() > from + TOP_PAGE_SIZE);
            JsonArray pageList = new JsonArray();
            pageList.add(p);
            JsonObject category = new JsonObject();
            category.addProperty("category", Long.parseLong(ids[i]));
            category.add("pages", pageList);
            categories.add(category);
        }
        JsonObject result = new JsonObject();
        result.add("categories", categories);
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** An item whose url is a site path gets the site's address, as the real server sends it. */
    static JsonObject onSite(JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (copy.has("url") && !copy.get("url").getAsString().startsWith("http")) {
            copy.addProperty("url", WelsalioUrls.WELSALIO_BASE_URL + copy.get("url").getAsString());
        }
        return copy;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
