package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.web.PageType;

/**
 * Stand-in for what the home, search and in-app browser jobs ask of the app's own servers, besides
 * v2/top: the suggest server (GET ac?official=&q=), a list page's and a topic's info (GET
 * api/odai/{id}, api/tag/info/{topic id}) and the star's bookmark calls (POST api/bm/v2/bookmarks,
 * bm/v2/bookmarks/check, bm/v2/bookmarks/delete).
 *
 * Data file: "keywords": [keyword, ...], the words the suggest server knows; "odai": {"<id>":
 * {"name", "imageUrl"}}; "topics": {"<topic id>": [{"name", "shortenName", "imageUrl"}]};
 * "bookmarks": the user's bookmarks as the bookmark API sends them ({bookmarkId, bookmarkType,
 * created, updated, detail {url, title}, bookmarkTags}), kept in place: an add appends one, a
 * delete moves it to "deletedBookmarks" ({bookmarkId}). A bookmark call without the Api-Token
 * header or the session cookie (NEO_SES) answers statusCode 401.
 */
public final class SiteRoutes {

    /** Suggestions answered at most for one query. */
    public static final int SUGGEST_LIMIT = 10;

    private SiteRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("GET /ac", SiteRoutes::suggest);
        server.route("GET /api/odai/*", (r, s) -> info(s.data, "odai", last(r.path), null));
        server.route("GET /api/tag/info/*", (r, s) -> info(s.data, "topics", last(r.path), "tags"));
        server.route("POST /api/bm/v2/bookmarks", (r, s) -> signedIn(r, () -> add(s.data, r)));
        server.route("POST /api/bm/v2/bookmarks/check", (r, s) -> signedIn(r, () -> check(s.data, r)));
        server.route("POST /api/bm/v2/bookmarks/delete", (r, s) -> signedIn(r, () -> delete(s.data, r)));
    }

    static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static JsonArray array(JsonObject data, String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    static JsonObject answer(JsonElement result) {
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }

    /** The known keywords that start with q, as {"query": [q, q], "items": [[[keyword], ...]]}. */
    static JsonElement suggest(StandInServer.Received r, StandInServer server) {
        String q = r.query.getOrDefault("q", "");
        JsonArray items = new JsonArray();
        for (JsonElement keyword : array(server.data, "keywords")) {
            if (!q.isEmpty() && keyword.getAsString().startsWith(q) && items.size() < SUGGEST_LIMIT) {
                JsonArray item = new JsonArray();
                item.add(keyword.getAsString());
                items.add(item);
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(items);
        JsonArray query = new JsonArray();
        query.add(q);
        query.add(q);
        JsonObject o = new JsonObject();
        o.add("query", query);
        o.add("items", groups);
        return o;
    }

    /** The entry of the data's table for the id as the result (or as its field), null (not found) without one. */
    static JsonElement info(JsonObject data, String table, String id, String field) {
        JsonObject entries = data.has(table) ? data.getAsJsonObject(table) : new JsonObject();
        if (!entries.has(id)) {
            return null;
        }
        if (field == null) {
            return answer(entries.get(id));
        }
        JsonObject result = new JsonObject();
        result.add(field, entries.get(id));
        return answer(result);
    }

    interface Answer {
        JsonElement get();
    }

    static JsonElement signedIn(StandInServer.Received r, Answer answer) {
        List<String> token = r.headers.get("Api-Token");
        List<String> cookies = r.headers.get("Cookie");
        boolean session = cookies != null && cookies.get(0).matches("(.*; )?NEO_SES=[^;]+.*");
        if (token == null || token.get(0).isEmpty() || !session) {
            return StandInServer.result(401, 4010, "not logged in");
        }
        synchronized (SiteRoutes.class) {
            return answer.get();
        }
    }

    static JsonObject byUrl(JsonObject data, String url) {
        for (JsonElement e : array(data, "bookmarks")) {
            JsonObject detail = e.getAsJsonObject().getAsJsonObject("detail");
            if (detail != null && detail.has("url") && detail.get("url").getAsString().equals(url)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A site page is kept under its own type, as the site knows it; any other URL as sent. */
    static String type(String url, JsonElement sent) {
        switch (PageType.fromUrl(url)) {
            case LIST:
            case ITEM:
                return "WELSALIO_LIST";
            case TOPIC:
                return "WELSALIO_TOPIC";
            case CURATOR:
                return "WELSALIO_CURATOR";
            default:
                return sent == null || sent.isJsonNull() ? "LINK" : sent.getAsString();
        }
    }

    /** Adds each bookmark of the body (one already kept for the URL is answered as it is). */
    static JsonElement add(JsonObject data, StandInServer.Received r) {
        JsonArray bookmarks = array(data, "bookmarks");
        JsonArray results = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("bookmarks")) {
            JsonObject sent = e.getAsJsonObject();
            String url = sent.get("url").getAsString();
            JsonObject bookmark = byUrl(data, url);
            if (bookmark == null) {
                long id = 0;
                for (JsonElement b : bookmarks) {
                    id = Math.max(id, b.getAsJsonObject().get("bookmarkId").getAsLong());
                }
                for (JsonElement b : array(data, "deletedBookmarks")) {
                    id = Math.max(id, b.getAsJsonObject().get("bookmarkId").getAsLong());
                }
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(new Date());
                JsonObject detail = new JsonObject();
                detail.addProperty("url", url);
                detail.addProperty("title", sent.has("title") ? sent.get("title").getAsString() : url);
                bookmark = new JsonObject();
                bookmark.addProperty("bookmarkId", id + 1);
                bookmark.addProperty("bookmarkType", type(url, sent.get("bookmarkType")));
                bookmark.addProperty("created", now);
                bookmark.addProperty("updated", now);
                bookmark.add("detail", detail);
                bookmark.add("bookmarkTags", new JsonArray());
                bookmarks.add(bookmark);
            }
            JsonObject added = new JsonObject();
            added.addProperty("bookmarkId", bookmark.get("bookmarkId").getAsLong());
            JsonObject result = new JsonObject();
            result.addProperty("hasError", false);
            result.add("bookmark", added);
            results.add(result);
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasError", false);
        result.add("results", results);
        return answer(result);
    }

    /** Whether the URL is bookmarked, and its bookmark's id (0 when it is not). */
    static JsonElement check(JsonObject data, StandInServer.Received r) {
        JsonObject bookmark = byUrl(data, JsonParser.parseString(r.body).getAsJsonObject().get("url").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("bookmarkId", bookmark == null ? 0 : bookmark.get("bookmarkId").getAsLong());
        result.addProperty("favorite", bookmark != null);
        return answer(result);
    }

    /** Deletes the bookmarks of the body's bookmarkIds and welsalioUrls; unknown ids go under error. */
    static JsonElement delete(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonArray bookmarks = array(data, "bookmarks");
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        JsonArray targets = new JsonArray();
        if (body.has("bookmarkIds")) {
            for (JsonElement id : body.getAsJsonArray("bookmarkIds")) {
                JsonObject found = null;
                for (JsonElement b : bookmarks) {
                    if (b.getAsJsonObject().get("bookmarkId").getAsLong() == id.getAsLong()) {
                        found = b.getAsJsonObject();
                    }
                }
                if (found == null) {
                    error.add(id);
                } else {
                    targets.add(found);
                }
            }
        }
        if (body.has("welsalioUrls")) {
            for (JsonElement url : body.getAsJsonArray("welsalioUrls")) {
                JsonObject found = byUrl(data, url.getAsString());
                if (found != null) {
                    targets.add(found);
                }
            }
        }
        for (JsonElement target : targets) {
            if (bookmarks.remove(target)) {
                JsonObject deleted = new JsonObject();
                deleted.add("bookmarkId", target.getAsJsonObject().get("bookmarkId"));
                array(data, "deletedBookmarks").add(deleted);
                success.add(target.getAsJsonObject().get("bookmarkId"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("success", success);
        result.add("error", error);
        return answer(result);
    }
}
