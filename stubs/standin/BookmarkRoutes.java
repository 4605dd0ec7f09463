package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Stand-in for the bookmark API of the app's own server (bm/v2/bookmarks...), as the bookmark tab
 * calls them through BookmarkTagApi and TokenHttpClient. The user's bookmarks are the data file's
 * "bookmarks" array, kept in place: each one as the API sends it ({bookmarkId, bookmarkType, created, detail {...}, bookmarkTags [{tagId,
 * tagName}]}). Deleting one removes it and records it for the history; the history numbers every
 * bookmark it has not numbered yet as added.
 * A bookmark call without a token that AccountRoutes.apiToken gave answers statusCode 401.
 */
public final class BookmarkRoutes {

    /** More history entries than this since the app's history id answer sizeOver. */
    public static final int HISTORY_LIMIT = 50;

    /** Tag id of "all bookmarks", and of "bookmarks without a tag". */
    static final long TAG_ALL = 1L;
    static final long TAG_NONE = 0L;

    private BookmarkRoutes() {
    }

    public static void register(StandInServer server) {
        final JsonObject data = server.data;
        server.route("GET /api/bm/v2/bookmarks", (r, s) -> withToken(r, s, () -> list(data, r, false)));
        server.route("GET /api/bm/v2/bookmarks/search", (r, s) -> withToken(r, s, () -> list(data, r, true)));
        server.route("GET /api/bm/v2/bookmarks/history", (r, s) -> withToken(r, s, () -> history(data, r)));
        server.route("GET /api/bm/v2/bookmarks/types", (r, s) -> withToken(r, s, () -> types(data, r)));
        server.route("POST /api/bm/v2/bookmarks/delete", (r, s) -> withToken(r, s, () -> delete(data, r)));
    }

    static JsonElement withToken(StandInServer.Received r, StandInServer s, Supplier<JsonElement> answer) {
        if (s.accounts.byToken(r) == null) {
            return StandInServer.result(401, 4010, "invalid api token");
        }
        synchronized (BookmarkRoutes.class) {
            return answer.get();
        }
    }

    static long id(JsonObject bookmark) {
        return bookmark.get("bookmarkId").getAsLong();
    }

    /** Whether the bookmark has the tag: tag 1 is every bookmark, tag 0 those without a tag. */
    static boolean hasTag(JsonObject bookmark, long tagId) {
        JsonArray tags = bookmark.has("bookmarkTags") ? bookmark.getAsJsonArray("bookmarkTags") : new JsonArray();
        if (tagId == TAG_ALL) {
            return true;
        }
        if (tagId == TAG_NONE) {
            return tags.size() == 0;
        }
        for (JsonElement tag : tags) {
            if (tag.getAsJsonObject().get("tagId").getAsLong() == tagId) {
                return true;
            }
        }
        return false;
    }

    static boolean hasType(JsonObject bookmark, String type) {
        return type.isEmpty() || type.equals(bookmark.get("bookmarkType").getAsString());
    }

    static boolean matches(JsonObject bookmark, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        JsonObject detail = bookmark.has("detail") ? bookmark.getAsJsonObject("detail") : new JsonObject();
        for (String field : new String[] {"title", "description", "text", "url"}) {
            if (detail.has(field) && detail.get(field).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return bookmark.has("memo") && bookmark.get("memo").getAsString().toLowerCase(Locale.ROOT).contains(k);
    }

    /** The bookmarks of a tag and type (and keyword), newest (highest id) first. */
    static List<JsonObject> select(JsonObject data, StandInServer.Received r, boolean search) {
        long tagId = Long.parseLong(r.query.getOrDefault("tagId", String.valueOf(TAG_ALL)));
        String type = r.query.getOrDefault("bookmarkType", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StandInServer.array(data, "bookmarks")) {
            JsonObject b = e.getAsJsonObject();
            if (hasTag(b, tagId) && hasType(b, type) && (!search || matches(b, r.query.getOrDefault("keyword", "")))) {
                list.add(b);
            }
        }
        list.sort((a, b) -> Long.compare(id(b), id(a)));
        return list;
    }

    /** A page of bookmarks: below lastBookmarkId (list) or from offset (search), limit of them. */
    static JsonElement list(JsonObject data, StandInServer.Received r, boolean search) {
        List<JsonObject> all = select(data, r, search);
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "50"));
        List<JsonObject> rest = new ArrayList<>();
        if (search) {
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            rest = all.subList(Math.min(offset, all.size()), all.size());
        } else {
            long last = Long.parseLong(r.query.getOrDefault("lastBookmarkId", String.valueOf(Long.MAX_VALUE)));
            for (JsonObject b : all) {
                if (id(b) < last) {
                    rest.add(b);
                }
            }
        }
        JsonArray bookmarks = new JsonArray();
        for (JsonObject b : rest.subList(0, Math.min(limit, rest.size()))) {
            bookmarks.add(published(b));
        }
        JsonObject result = new JsonObject();
        result.add("bookmarks", bookmarks);
        result.addProperty("hasNext", rest.size() > limit);
        return StandInServer.answer(result);
    }

    /** The bookmark as the API sends it, without what this server keeps on it. */
    static JsonObject published(JsonObject bookmark) {
        JsonObject copy = bookmark.deepCopy();
        copy.remove("historyId");
        return copy;
    }

    /** The history id of the latest change; bookmarks not numbered yet are numbered as added now. */
    static long numberHistory(JsonObject data) {
        long latest = 0;
        List<JsonObject> fresh = new ArrayList<>();
        for (JsonArray list : new JsonArray[] {StandInServer.array(data, "bookmarks"), StandInServer.array(data, "deletedBookmarks")}) {
            for (JsonElement e : list) {
                JsonObject b = e.getAsJsonObject();
                if (b.has("historyId")) {
                    latest = Math.max(latest, b.get("historyId").getAsLong());
                } else {
                    fresh.add(b);
                }
            }
        }
        fresh.sort((a, b) -> Long.compare(id(a), id(b)));
        for (JsonObject b : fresh) {
            b.addProperty("historyId", ++latest);
        }
        return latest;
    }

    /** The bookmarks added (ADD) and deleted (DELETE) after historyId, and the latest history id. */
    static JsonElement history(JsonObject data, StandInServer.Received r) {
        long since = Long.parseLong(r.query.getOrDefault("historyId", "0"));
        long latest = numberHistory(data);
        JsonArray bookmarks = new JsonArray();
        for (JsonElement e : StandInServer.array(data, "bookmarks")) {
            if (e.getAsJsonObject().get("historyId").getAsLong() > since) {
                JsonObject b = published(e.getAsJsonObject());
                b.addProperty("historyType", "ADD");
                bookmarks.add(b);
            }
        }
        for (JsonElement e : StandInServer.array(data, "deletedBookmarks")) {
            if (e.getAsJsonObject().get("historyId").getAsLong() > since) {
                JsonObject b = new JsonObject();
                b.add("bookmarkId", e.getAsJsonObject().get("bookmarkId"));
                b.addProperty("historyType", "DELETE");
                bookmarks.add(b);
            }
        }
        JsonObject result = new JsonObject();
        boolean sizeOver = bookmarks.size() > HISTORY_LIMIT;
        result.add("bookmarks", sizeOver ? new JsonArray() : bookmarks);
        result.addProperty("sizeOver", sizeOver);
        result.addProperty("historyId", latest);
        return StandInServer.answer(result);
    }

    /** The count of the tag's bookmarks per type, keyed by the type names, ALL for every type. */
    static JsonElement types(JsonObject data, StandInServer.Received r) {
        JsonObject result = new JsonObject();
        String[] names = {"ALL", "WELSALIO_LIST", "WELSALIO_TOPIC", "WELSALIO_CURATOR", "LINK", "PHOTO", "VIDEO", "QUOTE", "TWEET", "TEXT"};
        for (String name : names) {
            result.addProperty(name, 0);
        }
        for (JsonObject b : select(data, r, false)) {
            String type = b.get("bookmarkType").getAsString();
            result.addProperty(type, result.get(type).getAsInt() + 1);
            result.addProperty("ALL", result.get("ALL").getAsInt() + 1);
        }
        return StandInServer.answer(result);
    }

    /**
     * Deletes the bookmarks of the body's bookmarkIds, and those whose page is one of its
     * welsalioUrls: those found under success, the others under error.
     */
    static JsonElement delete(JsonObject data, StandInServer.Received r) {
        numberHistory(data);
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonArray bookmarks = StandInServer.array(data, "bookmarks");
        List<Long> ids = new ArrayList<>();
        if (body.has("bookmarkIds") && body.get("bookmarkIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("bookmarkIds")) {
                ids.add(id.getAsLong());
            }
        }
        if (body.has("welsalioUrls") && body.get("welsalioUrls").isJsonArray()) {
            for (JsonElement url : body.getAsJsonArray("welsalioUrls")) {
                for (JsonElement e : bookmarks) {
                    JsonObject detail = e.getAsJsonObject().getAsJsonObject("detail");
                    if (detail != null && detail.has("url") && detail.get("url").getAsString().equals(url.getAsString())) {
                        ids.add(id(e.getAsJsonObject()));
                    }
                }
            }
        }
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        for (long id : ids) {
            JsonObject found = null;
            for (JsonElement e : bookmarks) {
                if (id(e.getAsJsonObject()) == id) {
                    found = e.getAsJsonObject();
                }
            }
            if (found == null) {
                error.add(id);
                continue;
            }
            bookmarks.remove(found);
            JsonObject deleted = new JsonObject();
            deleted.addProperty("bookmarkId", id);
            StandInServer.array(data, "deletedBookmarks").add(deleted);
            success.add(id);
        }
        numberHistory(data);
        JsonObject result = new JsonObject();
        result.add("success", success);
        result.add("error", error);
        return StandInServer.answer(result);
    }
}
