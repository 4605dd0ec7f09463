package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's notice server (notice_server_url, http://localhost:18080/notice/) and push
 * backend (api/v2/notification/...), which the app's notice and push code call. It answers from
 * the data file's "notice" and keeps what the app sends there ("stats", and "push": "tokens" and
 * "opened").
 *
 * Data: {"notice": {"notifications": [notice, ...], "documents": [{"title", "timestamp"}, ...],
 * "app": {"version", "versionCode", "marketAppLink", ...}, "whiteList": false}}. A notice has the
 * fields the app's MessageConverter reads (id, type, title, body, format, linkUrl, marketAppLink,
 * contentUrl, immediately, startupOnly, repeat, interval, targets, ...); revision defaults to the
 * id, status to OPENED, open to 0 and close to the year 2100. A document without a timestamp is
 * taken as posted now.
 */
public final class NoticeRoutes {

    static final long FAR_FUTURE = 4102444800000L;
    static final long DAY = 24L * 60 * 60 * 1000;

    private NoticeRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("GET /notice/v1/*", NoticeRoutes::notice);
        server.route("GET /api/v2/notification/counter", NoticeRoutes::counter);
        server.route("POST /api/v2/notification/status/on", (request, s) -> status(request, s, true));
        server.route("POST /api/v2/notification/status/off", (request, s) -> status(request, s, false));
    }

    static JsonObject notice(StandInServer server) {
        if (!server.data.has("notice")) {
            server.data.add("notice", new JsonObject());
        }
        return server.data.getAsJsonObject("notice");
    }

    static long number(JsonObject o, String name, long otherwise) {
        return o.has(name) ? o.get(name).getAsLong() : otherwise;
    }

    static long number(String s, long otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** /notice/v1/{appId}/android, .../android/app/external, .../android/notification/stat/{id}/{type}. */
    static JsonElement notice(StandInServer.Received request, StandInServer server) {
        String[] parts = request.path.split("/");
        // "", "notice", "v1", appId, "android", ...
        if (parts.length < 5 || !"android".equals(parts[4]) || parts[3].isEmpty()) {
            return null;
        }
        JsonObject notice = notice(server);
        if (parts.length == 5) {
            return home(request, notice);
        }
        if (parts.length == 7 && "app".equals(parts[5]) && "external".equals(parts[6])) {
            return notice.has("app") ? wrap(notice.getAsJsonObject("app")) : null;
        }
        if (parts.length == 9 && "notification".equals(parts[5]) && "stat".equals(parts[6])) {
            JsonObject stat = new JsonObject();
            stat.addProperty("id", parts[7]);
            stat.addProperty("type", parts[8]);
            StandInServer.array(notice, "stats").add(stat);
            return StandInServer.ok();
        }
        return null;
    }

    /**
     * The notices newer than the app's revision (notificationLocalRv), the count of board documents
     * new since the board was last opened (noticeTimestamp) and within the new-mark term
     * (noticeNewTerm days), and the app info.
     */
    static JsonObject home(StandInServer.Received request, JsonObject notice) {
        long now = System.currentTimeMillis();
        long localRevision = number(request.query.get("notificationLocalRv"), 0);
        long lastRevision = localRevision;
        JsonArray sent = new JsonArray();
        for (JsonElement e : StandInServer.array(notice, "notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            long revision = number(n, "revision", number(n, "id", 0));
            n.addProperty("revision", revision);
            if (!n.has("status")) {
                n.addProperty("status", "OPENED");
            }
            n.addProperty("open", number(n, "open", 0));
            n.addProperty("close", number(n, "close", FAR_FUTURE));
            n.addProperty("format", number(n, "format", 1));
            lastRevision = Math.max(lastRevision, revision);
            if (revision > localRevision) {
                sent.add(n);
            }
        }
        JsonObject notifications = new JsonObject();
        notifications.addProperty("lastRv", lastRevision);
        notifications.addProperty("count", sent.size());
        notifications.addProperty("timestamp", now);
        notifications.addProperty("internal", notice.has("whiteList") && notice.get("whiteList").getAsBoolean());
        notifications.add("notifications", sent);

        long since = Math.max(number(request.query.get("noticeTimestamp"), 0),
                now - number(request.query.get("noticeNewTerm"), 3) * DAY);
        int newCount = 0;
        for (JsonElement e : StandInServer.array(notice, "documents")) {
            if (number(e.getAsJsonObject(), "timestamp", now) > since) {
                newCount++;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("newCount", newCount);

        JsonObject result = new JsonObject();
        result.add("notifications", wrap(notifications));
        result.add("noticeNewCount", wrap(count));
        result.add("app", notice.has("app") ? wrap(notice.getAsJsonObject("app")) : error("404", "no app info"));
        return wrap(result);
    }

    static JsonObject wrap(JsonObject result) {
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        error.addProperty("timestamp", System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.add("error", error);
        return o;
    }

    static JsonObject push(StandInServer server) {
        JsonObject notice = notice(server);
        if (!notice.has("push")) {
            notice.add("push", new JsonObject());
        }
        return notice.getAsJsonObject("push");
    }

    /** v2/notification/counter?pid=: one more open of that push. */
    static JsonElement counter(StandInServer.Received request, StandInServer server) {
        String pid = request.query.get("pid");
        if (pid == null || pid.isEmpty()) {
            return StandInServer.result(400, 4000, "pid missing");
        }
        JsonObject push = push(server);
        if (!push.has("opened")) {
            push.add("opened", new JsonObject());
        }
        JsonObject opened = push.getAsJsonObject("opened");
        opened.addProperty(pid, number(opened, pid, 0) + 1);
        return StandInServer.ok();
    }

    /** v2/notification/status/on|off with {deviceToken, pushType}: the device's token is kept or dropped; an unknown one can't be dropped. */
    static JsonElement status(StandInServer.Received request, StandInServer server, boolean on) {
        JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        if (!body.has("deviceToken") || body.get("deviceToken").getAsString().isEmpty()) {
            return StandInServer.result(400, 4000, "deviceToken missing");
        }
        JsonElement token = body.get("deviceToken");
        JsonArray tokens = StandInServer.array(push(server), "tokens");
        if (!tokens.remove(token) && !on) {
            return StandInServer.result(404, 4040, "not registered");
        }
        if (on) {
            tokens.add(token);
        }
        JsonObject result = new JsonObject();
        result.addProperty("notification", on);
        JsonObject o = StandInServer.ok();
        o.add("result", result);
        return o;
    }
}
