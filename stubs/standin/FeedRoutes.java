package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.welsalio.config.WelsalioUrls;

/**
 * Stand-in server routes of the feed list (FeedListActivity, FeedUpdateScheduler): the feeds of a
 * tag in pages and the count of new feeds. The favourite button's bookmark add and delete are the
 * registration's and the bookmark tab's routes, over the same "bookmarks".
 *
 * Data file: {"feeds": {"<tag id>": [feed, ...]}}; a feed has the fields of Feed (timestamp in ms,
 * feedItemType by name), its url and endpointUrl a path on the site or a full URL.
 */
public class FeedRoutes {

    public static void register(StandInServer server) {
        server.route("GET /api/bm/v2/feeds", (request, s) -> feeds(request, s));
        server.route("GET /api/bm/v2/feedsCount", (request, s) -> feedsCount(request, s));
    }

    /**
     * The feeds of a tag (of every tag when tagId is null or 1), newest first, from the data file; with
     * withBookmarks, each carries the id of its page's bookmark among "bookmarks", or 0.
     */
    static List<JsonObject> feedsOf(StandInServer server, String tagId, boolean withBookmarks) {
        JsonObject all = server.data.has("feeds") ? server.data.getAsJsonObject("feeds") : new JsonObject();
        List<JsonObject> feeds = new ArrayList<>();
        // tag 1 is every tag, as in the bookmark routes: a feed under several tags comes once
        boolean everyTag = tagId == null || tagId.equals(String.valueOf(BookmarkRoutes.TAG_ALL));
        Set<JsonElement> seen = new HashSet<>();
        for (String tag : all.keySet()) {
            if (!everyTag && !tag.equals(tagId)) {
                continue;
            }
            for (JsonElement e : all.getAsJsonArray(tag)) {
                if (!seen.add(e)) {
                    continue;
                }
                JsonObject feed = e.getAsJsonObject().deepCopy();
                onSite(feed, "url");
                onSite(feed, "endpointUrl");
                if (withBookmarks && feed.has("endpointUrl")) {
                    JsonObject bookmark = SiteRoutes.byUrl(server.data, feed.get("endpointUrl").getAsString());
                    feed.addProperty("bookmarkId", bookmark != null ? bookmark.get("bookmarkId").getAsLong() : 0L);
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
    static JsonElement feeds(StandInServer.Received request, StandInServer server) {
        String start = request.query.get("start");
        String end = request.query.get("end");
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        boolean hasNext = false;
        for (JsonObject feed : feedsOf(server, request.query.getOrDefault("tagId", ""), true)) {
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
        List<JsonObject> feeds = feedsOf(server, request.query.getOrDefault("tagId", ""), false);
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

    static long timestamp(JsonObject feed) {
        return feed.has("timestamp") ? feed.get("timestamp").getAsLong() : 0L;
    }

    static void onSite(JsonObject feed, String field) {
        if (feed.has(field) && !feed.get(field).getAsString().startsWith("http")) {
            feed.addProperty(field, WelsalioUrls.WELSALIO_BASE_URL + feed.get(field).getAsString());
        }
    }
}
