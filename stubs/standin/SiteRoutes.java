package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for what the home, search and in-app browser jobs ask of the app's own servers, besides
 * v2/top: the suggest server (GET ac?official=&q=), a list page's and a topic's info (GET
 * api/odai/{id}, api/tag/info/{topic id}) and the star's check (POST api/bm/v2/bookmarks/check); its
 * add and delete are the registration's and the bookmark tab's routes.
 *
 * Data file: "keywords": [keyword, ...], the words the suggest server knows; "odai": {"<id>":
 * {"name", "imageUrl"}}; "topics": {"<topic id>": [{"name", "shortenName", "imageUrl"}]};
 * "bookmarks": the user's bookmarks as the bookmark API sends them ({bookmarkId, bookmarkType,
 * created, updated, detail {url, title}, bookmarkTags}). A check without a token that
 * AccountRoutes.apiToken gave answers statusCode 401.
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
        server.route("POST /api/bm/v2/bookmarks/check", (r, s) -> BookmarkRoutes.withToken(r, s, () -> check(s.data, r)));
    }

    static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The known keywords that start with q, as {"query": [q, q], "items": [[[keyword], ...]]}. */
    static JsonElement suggest(StandInServer.Received r, StandInServer server) {
        String q = r.query.getOrDefault("q", "");
        JsonArray items = new JsonArray();
        for (JsonElement keyword : StandInServer.array(server.data, "keywords")) {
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
            return StandInServer.answer(entries.get(id));
        }
        JsonObject result = new JsonObject();
        result.add(field, entries.get(id));
        return StandInServer.answer(result);
    }

    static JsonObject byUrl(JsonObject data, String url) {
        for (JsonElement e : StandInServer.array(data, "bookmarks")) {
            JsonObject detail = e.getAsJsonObject().getAsJsonObject("detail");
            if (detail != null && detail.has("url") && detail.get("url").getAsString().equals(url)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the URL is bookmarked, and its bookmark's id (0 when it is not). */
    static JsonElement check(JsonObject data, StandInServer.Received r) {
        JsonObject bookmark = byUrl(data, JsonParser.parseString(r.body).getAsJsonObject().get("url").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("bookmarkId", bookmark == null ? 0 : bookmark.get("bookmarkId").getAsLong());
        result.addProperty("favorite", bookmark != null);
        return StandInServer.answer(result);
    }
}
