package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.web.PageType;
import app.welsalio.config.WelsalioUrls;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in routes of the API server for adding bookmarks and for the user's tags, as the register
 * form, the tag editor and the tag selection screen call them through BookmarkTagApi: the crawl
 * (bm/v2/crawl), the registration (POST bm/v2/bookmarks), the tag list, its additions, renames,
 * deletions and order (bm/v2/tags...), and the tags of bookmarks (bm/v2/bookmarks/tags).
 *
 * Data file: "pages": {"<URL>": page}, the pages the crawl can read, a page being {"type": LINK |
 * PHOTO | VIDEO | TWEET, "title", "description", "faviconUrl", "photos": [{"url", "title",
 * "thumbnailUrl"}], "video": {"url", "title", "description", "thumbnailUrl"}, "tweet": {"url",
 * "twitterFullname", "twitterAccount", "twitterUserProfileUrl", "text", "attachImageUrl",
 * "attachImageThumbnailUrl", "twitterPosted", "private"}}; "tags": [{"tagId", "tagName",
 * "sortOrder"}], the user's tags (ids 0 and 1 stand for "no tag" and "all" and are not listed);
 * "bookmarks": the user's bookmarks as the bookmark API sends them ({"bookmarkId", "bookmarkType",
 * "created", "detail" {...}, "bookmarkTags" [{"tagId", "tagName"}]}), which a registration adds to.
 * A URL the pages lack can't be crawled; the service's own pages are reported as such.
 */
public final class RegisterRoutes {

    /** Result codes of the crawl and of a registration (the app's SyncResultCode). */
    static final int CRAWL_FAILED = 5000;
    static final int CRAWL_RESTRICTED = 5002;
    static final String ALREADY_EXISTS = "2200";

    private RegisterRoutes() {
    }

    public static void register(StandInServer server) {
        final JsonObject data = server.data;
        server.route("GET /api/bm/v2/crawl", (r, s) -> locked(() -> crawl(data, r)));
        server.route("POST /api/bm/v2/bookmarks", (r, s) -> locked(() -> register(data, r)));
        server.route("POST /api/bm/v2/bookmarks/tags", (r, s) -> locked(() -> bookmarkTags(data, r)));
        server.route("GET /api/bm/v2/tags", (r, s) -> locked(() -> tags(data, r)));
        server.route("POST /api/bm/v2/tags", (r, s) -> locked(() -> addTags(data, r)));
        server.route("POST /api/bm/v2/tags/update", (r, s) -> locked(() -> renameTags(data, r)));
        server.route("POST /api/bm/v2/tags/delete", (r, s) -> locked(() -> deleteTags(data, r)));
        server.route("POST /api/bm/v2/tags/order", (r, s) -> locked(() -> orderTag(data, r)));
    }

    interface Answer {
        JsonElement get();
    }

    static JsonElement locked(Answer answer) {
        synchronized (RegisterRoutes.class) {
            return answer.get();
        }
    }

    static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(new Date());
    }

    /** The user's bookmark of this type and URL, or null. */
    static JsonObject bookmarkOf(JsonObject data, String type, String url) {
        for (JsonElement e : StandInServer.array(data, "bookmarks")) {
            JsonObject b = e.getAsJsonObject();
            if (url != null && type.equals(string(b, "bookmarkType")) && url.equals(string(b.getAsJsonObject("detail"), "url"))) {
                return b;
            }
        }
        return null;
    }

    /** A part of a crawled page, with the id of the user's bookmark of it when asked to check. */
    static JsonObject part(JsonObject data, JsonObject source, String type, boolean check) {
        JsonObject part = source.deepCopy();
        part.remove("private");
        JsonObject bookmark = check ? bookmarkOf(data, type, string(part, "url")) : null;
        if (bookmark != null) {
            part.add("bookmarkId", bookmark.get("bookmarkId"));
        }
        return part;
    }

    /** url, check=bookmark,welsalio, type, pthumb: what the page holds, as CrawledDataParser reads it. */
    static JsonElement crawl(JsonObject data, StandInServer.Received r) {
        String url = r.query.getOrDefault("url", "");
        String check = r.query.getOrDefault("check", "");
        JsonObject pages = data.has("pages") ? data.getAsJsonObject("pages") : new JsonObject();
        if (!pages.has(url)) {
            return StandInServer.result(200, CRAWL_FAILED, "page not found");
        }
        JsonObject page = pages.getAsJsonObject(url);
        boolean bookmarks = check.contains("bookmark");
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        result.addProperty("type", page.has("type") ? string(page, "type") : "LINK");
        String host = URI.create(url).getHost();
        result.addProperty("welsalio", check.contains("welsalio") && host != null
                && (host.equals(WelsalioUrls.WELSALIO_HOST) || host.endsWith("." + WelsalioUrls.WELSALIO_HOST)));
        JsonObject link = new JsonObject();
        link.addProperty("url", url);
        for (String key : new String[] {"title", "description", "faviconUrl"}) {
            if (page.has(key)) {
                link.add(key, page.get(key));
            }
        }
        result.add("link", part(data, link, "LINK", bookmarks));
        if (page.has("photos")) {
            JsonArray photos = new JsonArray();
            for (JsonElement photo : page.getAsJsonArray("photos")) {
                photos.add(part(data, photo.getAsJsonObject(), "PHOTO", bookmarks));
            }
            result.add("photos", photos);
        }
        if (page.has("video")) {
            result.add("video", part(data, page.getAsJsonObject("video"), "VIDEO", bookmarks));
        }
        if (page.has("tweet")) {
            JsonObject tweet = page.getAsJsonObject("tweet");
            if (tweet.has("private") && tweet.get("private").getAsBoolean()) {
                return StandInServer.result(200, CRAWL_RESTRICTED, "restricted");
            }
            result.add("tweet", part(data, tweet, "TWEET", bookmarks));
        }
        return StandInServer.answer(result);
    }

    /** The user's tag of this id, or null. */
    static JsonObject tag(JsonObject data, long tagId) {
        for (JsonElement e : StandInServer.array(data, "tags")) {
            if (e.getAsJsonObject().get("tagId").getAsLong() == tagId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static long nextId(JsonArray list, String key, long first) {
        long next = first;
        for (JsonElement e : list) {
            next = Math.max(next, e.getAsJsonObject().get(key).getAsLong() + 1);
        }
        return next;
    }

    /** A site page is kept under its own type, as the site knows it; any other URL as sent, or as a link. */
    static String type(String url, JsonElement sent) {
        switch (url == null ? PageType.OTHER : PageType.fromUrl(url)) {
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

    /**
     * {bookmarks: [{bookmarkType, url, title, description, source, sourceUrl, text, tagIds}], from,
     * socialPost}: each one is added unless the user has it already. Both the register form's
     * reading (hasErrors, results[].resultCode) and the in-app browser's (hasError,
     * results[].bookmark) are answered.
     */
    static JsonElement register(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonArray bookmarks = StandInServer.array(data, "bookmarks");
        JsonArray results = new JsonArray();
        boolean hasError = false;
        for (JsonElement e : body.getAsJsonArray("bookmarks")) {
            JsonObject posted = e.getAsJsonObject();
            String type = type(string(posted, "url"), posted.get("bookmarkType"));
            JsonObject item = new JsonObject();
            if (bookmarkOf(data, type, string(posted, "url")) != null) {
                hasError = true;
                item.addProperty("hasError", true);
                item.addProperty("resultCode", ALREADY_EXISTS);
                item.addProperty("message", "already exists");
                results.add(item);
                continue;
            }
            JsonObject bookmark = new JsonObject();
            bookmark.addProperty("bookmarkId", Math.max(nextId(bookmarks, "bookmarkId", 1), nextId(StandInServer.array(data, "deletedBookmarks"), "bookmarkId", 1)));
            bookmark.addProperty("bookmarkType", type);
            bookmark.addProperty("created", now());
            JsonObject detail = new JsonObject();
            for (String key : new String[] {"url", "title", "description", "source", "sourceUrl", "text"}) {
                if (posted.has(key)) {
                    detail.add(key, posted.get(key));
                }
            }
            // what was posted of a tweet, video or photo, the server fills in from its crawled page
            JsonObject crawled = crawled(data, type, string(posted, "url"));
            for (String key : crawled.keySet()) {
                if (!detail.has(key) && !key.equals("private")) {
                    detail.add(key, crawled.get(key));
                }
            }
            if (crawled.has("text") && !detail.has("snippet")) {
                detail.add("snippet", crawled.get("text"));
            }
            bookmark.add("detail", detail);
            JsonArray bookmarkTags = new JsonArray();
            if (posted.has("tagIds")) {
                for (JsonElement id : posted.getAsJsonArray("tagIds")) {
                    JsonObject tag = tag(data, id.getAsLong());
                    if (tag != null) {
                        bookmarkTags.add(pair(tag));
                    }
                }
            }
            bookmark.add("bookmarkTags", bookmarkTags);
            bookmarks.add(bookmark);
            JsonObject id = new JsonObject();
            id.add("bookmarkId", bookmark.get("bookmarkId"));
            item.addProperty("hasError", false);
            item.addProperty("resultCode", "1000");
            item.add("bookmark", id);
            results.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasErrors", hasError);
        result.addProperty("hasError", hasError);
        result.add("results", results);
        return StandInServer.answer(result);
    }

    /** The part of a crawled page (its tweet, its video or one of its photos) of this type and URL, or an empty one. */
    static JsonObject crawled(JsonObject data, String type, String url) {
        JsonObject pages = data.has("pages") ? data.getAsJsonObject("pages") : new JsonObject();
        for (String page : pages.keySet()) {
            JsonObject p = pages.getAsJsonObject(page);
            JsonArray parts = new JsonArray();
            if (type.equals("TWEET") && p.has("tweet")) {
                parts.add(p.get("tweet"));
            } else if (type.equals("VIDEO") && p.has("video")) {
                parts.add(p.get("video"));
            } else if (type.equals("PHOTO") && p.has("photos")) {
                parts.addAll(p.getAsJsonArray("photos"));
            }
            for (JsonElement part : parts) {
                if (url != null && url.equals(string(part.getAsJsonObject(), "url"))) {
                    return part.getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    /** The tags on a bookmark. */
    static JsonArray pairs(JsonObject bookmark) {
        if (!bookmark.has("bookmarkTags")) {
            bookmark.add("bookmarkTags", new JsonArray());
        }
        return bookmark.getAsJsonArray("bookmarkTags");
    }

    static JsonObject pair(JsonObject tag) {
        JsonObject pair = new JsonObject();
        pair.add("tagId", tag.get("tagId"));
        pair.add("tagName", tag.get("tagName"));
        return pair;
    }

    /** The tag as the API sends it: its bookmark count is that of the user's bookmarks carrying it. */
    static JsonObject published(JsonObject data, JsonObject tag) {
        JsonObject copy = tag.deepCopy();
        long tagId = tag.get("tagId").getAsLong();
        int count = 0;
        for (JsonElement e : StandInServer.array(data, "bookmarks")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement t : pairs(b)) {
                if (t.getAsJsonObject().get("tagId").getAsLong() == tagId) {
                    count++;
                }
            }
        }
        copy.addProperty("bookmarkCount", count);
        if (!copy.has("sortOrder")) {
            copy.addProperty("sortOrder", (double) tagId);
        }
        String date = string(tag, "created") != null ? string(tag, "created") : "2015-01-01 00:00:00";
        for (String key : new String[] {"created", "updated", "historyOrder"}) {
            if (!copy.has(key)) {
                copy.addProperty(key, date);
            }
        }
        return copy;
    }

    static List<JsonObject> sortedTags(JsonObject data) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonElement e : StandInServer.array(data, "tags")) {
            tags.add(published(data, e.getAsJsonObject()));
        }
        tags.sort((a, b) -> Double.compare(a.get("sortOrder").getAsDouble(), b.get("sortOrder").getAsDouble()));
        return tags;
    }

    /** order=u (the user's order), offset, limit: a page of the tags, and whether more follow. */
    static JsonElement tags(JsonObject data, StandInServer.Received r) {
        List<JsonObject> tags = sortedTags(data);
        int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "1000"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(tags.size(), offset + limit); i++) {
            page.add(tags.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("bookmarkTags", page);
        result.addProperty("hasNext", tags.size() > offset + limit);
        return StandInServer.answer(result);
    }

    /** {ahead, bookmarkTags: [{tagName}]}: new tags, first in the order when ahead; a name in use is refused. */
    static JsonElement addTags(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        boolean ahead = body.has("ahead") && body.get("ahead").getAsBoolean();
        JsonArray tags = StandInServer.array(data, "tags");
        JsonArray success = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("bookmarkTags")) {
            String name = string(e.getAsJsonObject(), "tagName");
            for (JsonElement t : tags) {
                if (name.equals(string(t.getAsJsonObject(), "tagName"))) {
                    JsonObject message = new JsonObject();
                    message.addProperty("tagName", name + " is in use");
                    JsonObject reason = new JsonObject();
                    reason.add("message", message);
                    JsonObject result = new JsonObject();
                    result.add("reason", reason);
                    return StandInServer.answer(result);
                }
            }
            List<JsonObject> sorted = sortedTags(data);
            double order = sorted.isEmpty() ? 1 : ahead ? sorted.get(0).get("sortOrder").getAsDouble() - 1
                    : sorted.get(sorted.size() - 1).get("sortOrder").getAsDouble() + 1;
            JsonObject tag = new JsonObject();
            tag.addProperty("tagId", nextId(tags, "tagId", 2));
            tag.addProperty("tagName", name);
            tag.addProperty("sortOrder", order);
            tag.addProperty("created", now());
            tags.add(tag);
            success.add(published(data, tag));
        }
        JsonObject result = new JsonObject();
        result.add("success", success);
        return StandInServer.answer(result);
    }

    static JsonElement notFound(String what) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "404");
        error.addProperty("msg", what + " not found");
        JsonObject o = StandInServer.result(404, 4040, what + " not found");
        o.add("error", error);
        return o;
    }

    /** tids, {bookmarkTags: [{tagId, tagName}]}: renames the tag, on the bookmarks too; answers the tag. */
    static JsonElement renameTags(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonObject renamed = null;
        for (JsonElement e : body.getAsJsonArray("bookmarkTags")) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject tag = tag(data, posted.get("tagId").getAsLong());
            if (tag == null) {
                return notFound("tag");
            }
            tag.add("tagName", posted.get("tagName"));
            tag.addProperty("updated", now());
            for (JsonElement b : StandInServer.array(data, "bookmarks")) {
                for (JsonElement t : pairs(b.getAsJsonObject())) {
                    if (t.getAsJsonObject().get("tagId").equals(tag.get("tagId"))) {
                        t.getAsJsonObject().add("tagName", tag.get("tagName"));
                    }
                }
            }
            renamed = published(data, tag);
        }
        return renamed == null ? notFound("tag") : StandInServer.answer(renamed);
    }

    /** tids, {tagIds}: deletes the tags, and takes them off the bookmarks; success and error list the ids. */
    static JsonElement deleteTags(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("tagIds")) {
            JsonObject tag = tag(data, id.getAsLong());
            if (tag == null) {
                error.add(id);
                continue;
            }
            StandInServer.array(data, "tags").remove(tag);
            for (JsonElement b : StandInServer.array(data, "bookmarks")) {
                JsonArray pairs = pairs(b.getAsJsonObject());
                for (int i = pairs.size() - 1; i >= 0; i--) {
                    if (pairs.get(i).getAsJsonObject().get("tagId").getAsLong() == id.getAsLong()) {
                        pairs.remove(i);
                    }
                }
            }
            success.add(id);
        }
        JsonObject result = new JsonObject();
        result.add("success", success);
        result.add("error", error);
        return StandInServer.answer(result);
    }

    /** tagId, previousTagId, nextTagId (either may be absent): moves the tag between the two. */
    static JsonElement orderTag(JsonObject data, StandInServer.Received r) {
        JsonObject tag = tag(data, Long.parseLong(r.query.getOrDefault("tagId", "-1")));
        JsonObject previous = r.query.containsKey("previousTagId") ? tag(data, Long.parseLong(r.query.get("previousTagId"))) : null;
        JsonObject next = r.query.containsKey("nextTagId") ? tag(data, Long.parseLong(r.query.get("nextTagId"))) : null;
        if (tag == null || (previous == null && next == null)) {
            return notFound("tag");
        }
        double before = previous != null ? published(data, previous).get("sortOrder").getAsDouble() : Double.NaN;
        double after = next != null ? published(data, next).get("sortOrder").getAsDouble() : Double.NaN;
        tag.addProperty("sortOrder", previous == null ? after - 1 : next == null ? before + 1 : (before + after) / 2);
        return StandInServer.answer(published(data, tag));
    }

    /**
     * bids, {bookmarkIds, addTagIds, removeTagIds}: puts the added tags on each bookmark and takes the
     * removed ones off; answers each bookmark's tags.
     */
    static JsonElement bookmarkTags(JsonObject data, StandInServer.Received r) {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement id : body.has("bookmarkIds") ? body.getAsJsonArray("bookmarkIds") : new JsonArray()) {
            JsonObject bookmark = null;
            for (JsonElement e : StandInServer.array(data, "bookmarks")) {
                if (e.getAsJsonObject().get("bookmarkId").getAsLong() == id.getAsLong()) {
                    bookmark = e.getAsJsonObject();
                }
            }
            if (bookmark == null) {
                continue;
            }
            JsonArray pairs = pairs(bookmark);
            for (JsonElement removed : body.has("removeTagIds") ? body.getAsJsonArray("removeTagIds") : new JsonArray()) {
                for (int i = pairs.size() - 1; i >= 0; i--) {
                    if (pairs.get(i).getAsJsonObject().get("tagId").getAsLong() == removed.getAsLong()) {
                        pairs.remove(i);
                    }
                }
            }
            for (JsonElement added : body.has("addTagIds") ? body.getAsJsonArray("addTagIds") : new JsonArray()) {
                JsonObject tag = tag(data, added.getAsLong());
                boolean present = false;
                for (JsonElement p : pairs) {
                    present |= p.getAsJsonObject().get("tagId").getAsLong() == added.getAsLong();
                }
                if (tag != null && !present) {
                    pairs.add(pair(tag));
                }
            }
            JsonObject row = new JsonObject();
            row.add("bookmarkId", bookmark.get("bookmarkId"));
            row.add("bookmarkTags", pairs.deepCopy());
            result.add(row);
        }
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }
}
