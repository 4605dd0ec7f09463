package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.welsalio.config.WelsalioUrls;

/**
 * Stand-in server routes of the feed list (FeedListActivity, FeedUpdateScheduler): the feeds of a
 * tag in pages, the count of new feeds, the API token the feed client asks for, and the bookmark
 * add and delete that the feed's favourite button sends.
 *
 * Data file: {"feeds": {"<tag id>": [feed, ...]}}; a feed has the fields of Feed (timestamp in ms,
 * feedItemType by name), its url and endpointUrl a path on the site or a full URL.
 *
 * The token and the bookmark routes are registered under prefix keys, so that the same paths
 * registered exactly by another area's routes take precedence over these.
 */
public class FeedRoutes {

    /** What the server keeps between requests: the bookmarks added, by url. */
    static class State {
        final Map<String, Long> bookmarks = new LinkedHashMap<>();
        final AtomicLong lastBookmarkId = new AtomicLong();
        final AtomicLong lastTokenId = new AtomicLong();
    }

    public static void register(StandInServer server) {
        State state = new State();
        // The feeds that the data file marks as bookmarked are the bookmarks the server starts with.
        for (JsonObject feed : feedsOf(server, null, null)) {
            long id = feed.has("bookmarkId") ? feed.get("bookmarkId").getAsLong() : 0L;
            if (id != 0L && feed.has("endpointUrl")) {
                state.bookmarks.put(feed.get("endpointUrl").getAsString(), id);
                state.lastBookmarkId.set(Math.max(state.lastBookmarkId.get(), id));
            }
        }
        server.route("GET /api/bm/v2/feeds", (request, s) -> feeds(request, s, state));
        server.route("GET /api/bm/v2/feedsCount", (request, s) -> feedsCount(request, s));
        server.route("GET /api/apiToken*", (request, s) -> apiToken(request, state));
        server.route("POST /api/bm/v2/bookmarks*", (request, s) -> bookmarks(request, s, state));
    }

    /**
     * The feeds of a tag (of every tag when tagId is null), newest first, from the data file; with
     * a state, each carries the id of its bookmark, or 0.
     */
    static List<JsonObject> feedsOf(StandInServer server, String tagId, State state) {
        JsonObject all = server.data.has("feeds") ? server.data.getAsJsonObject("feeds") : new JsonObject();
        List<JsonObject> feeds = new ArrayList<>();
        for (String tag : all.keySet()) {
            if (tagId != null && !tag.equals(tagId)) {
                continue;
            }
            for (JsonElement e : all.getAsJsonArray(tag)) {
                JsonObject feed = e.getAsJsonObject().deepCopy();
                onSite(feed, "url");
                onSite(feed, "endpointUrl");
                if (state != null && feed.has("endpointUrl")) {
                    synchronized (state) {
                        Long id = state.bookmarks.get(feed.get("endpointUrl").getAsString());
                        feed.addProperty("bookmarkId", id != null ? id : 0L);
                    }
                }
                feeds.add(feed);
            }
        }
        feeds.sort((a, b) -> Long.compare(timestamp(b), timestamp(a)));
        return feeds;
    }

    /**
     * bm/v2/feeds?tagId&start&end&limit: the feeds newer than start and older than end (each bound
     * only when sent), newest first, at most limit of them, and whether more follow.
     */
    static JsonElement feeds(StandInServer.Received request, StandInServer server, State state) {
        String start = request.query.get("start");
        String end = request.query.get("end");
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        boolean hasNext = false;
        for (JsonObject feed : feedsOf(server, request.query.getOrDefault("tagId", ""), state)) {
            long t = timestamp(feed);
            if ((start != null && t <= Long.parseLong(start)) || (end != null && t >= Long.parseLong(end))) {
                continue;
            }
            if (page.size() == limit) {
                hasNext = true;
                break;
            }
            page.add(feed);
        }
        JsonObject result = new JsonObject();
        result.add("feeds", page);
        result.addProperty("hasNext", hasNext);
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }

    /**
     * bm/v2/feedsCount?tagId&start&hasTotal: how many of the tag's feeds are newer than start, and
     * with hasTotal=1 how many it has in all.
     */
    static JsonElement feedsCount(StandInServer.Received request, StandInServer server) {
        long start = Long.parseLong(request.query.getOrDefault("start", "0"));
        List<JsonObject> feeds = feedsOf(server, request.query.getOrDefault("tagId", ""), null);
        long updated = feeds.stream().filter(f -> timestamp(f) > start).count();
        JsonObject result = new JsonObject();
        result.addProperty("updatedCount", updated);
        if ("1".equals(request.query.get("hasTotal"))) {
            result.addProperty("totalCount", feeds.size());
        }
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }

    /** apiToken: a new token for each request. */
    static JsonElement apiToken(StandInServer.Received request, State state) {
        if (!request.path.equals("/api/apiToken")) {
            return null;
        }
        long id = state.lastTokenId.incrementAndGet();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("lastId", id);
        o.addProperty("apiToken", "standin-token-" + id);
        return o;
    }

    /** bm/v2/bookmarks (add) and bm/v2/bookmarks/delete. */
    static JsonElement bookmarks(StandInServer.Received request, StandInServer server, State state) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        if (request.path.equals("/api/bm/v2/bookmarks")) {
            return addBookmarks(body, state);
        } else if (request.path.equals("/api/bm/v2/bookmarks/delete")) {
            return deleteBookmarks(body, state);
        }
        return null;
    }

    /** Each bookmark with a url gets an id (the same one again for a url already kept). */
    static JsonElement addBookmarks(JsonObject body, State state) {
        JsonArray results = new JsonArray();
        boolean hasError = false;
        for (JsonElement e : body.getAsJsonArray("bookmarks")) {
            JsonObject r = new JsonObject();
            if (e.isJsonObject() && e.getAsJsonObject().has("url")) {
                String url = e.getAsJsonObject().get("url").getAsString();
                Long id;
                synchronized (state) {
                    id = state.bookmarks.get(url);
                    if (id == null) {
                        id = state.lastBookmarkId.incrementAndGet();
                        state.bookmarks.put(url, id);
                    }
                }
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("bookmarkId", id);
                r.addProperty("hasError", false);
                r.addProperty("result", "ok");
                r.add("bookmark", bookmark);
            } else {
                hasError = true;
                r.addProperty("hasError", true);
                r.addProperty("message", "no url");
            }
            results.add(r);
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasError", hasError);
        result.add("results", results);
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }

    static JsonElement deleteBookmarks(JsonObject body, State state) {
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("bookmarkIds")) {
            long id = e.getAsLong();
            synchronized (state) {
                if (state.bookmarks.values().remove(id)) {
                    success.add(id);
                } else {
                    error.add(id);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("success", success);
        result.add("error", error);
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }

    static long timestamp(JsonObject feed) {
        return feed.has("timestamp") ? feed.get("timestamp").getAsLong() : 0L;
    }

    static void onSite(JsonObject feed, String field) {
        if (feed.has(field) && !feed.get(field).getAsString().startsWith("http")) {
            feed.addProperty(field, WelsalioUrls.WELSALIO_BASE_URL + feed.get(field).getAsString());
        }
    }
}
