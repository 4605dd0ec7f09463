package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes for the writer's analytics (AnalyticsRepository, on the token client). They answer
 * only a request whose Api-Token the account routes handed out (AccountRoutes.apiToken, for a
 * session the server knows).
 *
 * Data file: {"analytics": {"userNick", "profileImageUrl", "updated" ("yyyy-MM-dd HH:mm:ss"),
 * "works": [work, ...], "incentive": {"expect": [row, ...], "settle": [row, ...]}}}. A work has the
 * fields of AnalyticsWorksListData (but todayViewCount, which is counted here) and three lists of
 * hits by day, "daysAgo" being 0 for today: "views" [{daysAgo, hour, count}], "referers"
 * [{daysAgo, domain, count}] and "queries" [{daysAgo, query, service_name, count}]. The rows of
 * "incentive" have the fields of AnalyticsIncentiveExpect and AnalyticsIncentiveSettle, their dates
 * as "yyyyMMdd" (summaryDt) and "yyyyMM" (targetYearmonth), which are formatted here.
 *
 * Periods (the {range} of the paths): 0 today and 1 yesterday, by hour; 30 the last 30 days, by day.
 * Paths under /api/ (with a token from AccountRoutes): my&lt;site&gt;/access/summary, works/{type}?offset&amp;length&amp;order,
 * graphuser/{range}, graph/{range}/{missionId}, refereruser/{range}, referer/{range}/{missionId},
 * queryuser/{range}, query/{range}/{missionId} (the lists with offset and length);
 * incentive/report/G/exp|settle/{offset}.
 */
public final class AnalyticsRoutes {

    /** Rows per page of the incentive reports. */
    public static final int INCENTIVE_PAGE_SIZE = 20;

    private AnalyticsRoutes() {
    }

    public static void register(StandInServer server) {
        AnalyticsRoutes routes = new AnalyticsRoutes();
        // The writer's own section, "my" and the site's name: the rest of the path picks the answer.
        server.route("GET /api/my*", routes::writer);
        server.route("GET /api/incentive/report/G/*", routes::incentive);
    }

    static JsonObject analytics(StandInServer server) {
        return server.data.has("analytics") ? server.data.getAsJsonObject("analytics") : new JsonObject();
    }

    static JsonArray works(StandInServer server) {
        JsonObject a = analytics(server);
        return a.has("works") ? a.getAsJsonArray("works") : new JsonArray();
    }

    static int intParam(StandInServer.Received request, String name, int fallback) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static long num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0L;
    }

    /** Whether a hit "daysAgo" days back falls in the period. */
    static boolean inRange(JsonObject hit, int range) {
        long daysAgo = num(hit, "daysAgo");
        return range == 30 ? daysAgo >= 0 && daysAgo < 30 : daysAgo == range;
    }

    static JsonArray hits(JsonObject work, String list) {
        return work.has(list) ? work.getAsJsonArray(list) : new JsonArray();
    }

    /** The works a path asks for: all of them, or the one with the mission id. */
    static List<JsonObject> selected(StandInServer server, String missionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : works(server)) {
            if (missionId == null || missionId.equals(str(e.getAsJsonObject(), "missionId"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    JsonElement writer(StandInServer.Received request, StandInServer server) {
        String[] parts = request.path.split("/");
        // "", "api", my<site>, "access", what, ...
        if (parts.length < 5 || !parts[3].equals("access")) {
            return null;
        }
        if (server.accounts.byToken(request) == null) {
            return StandInServer.result(401, 4010, "invalid api token");
        }
        String what = parts[4];
        switch (what) {
            case "summary":
                return StandInServer.answer(summary(server));
            case "works":
                return parts.length == 6 ? StandInServer.answer(worksPage(request, server, parts[5])) : null;
            case "graphuser":
            case "refereruser":
            case "queryuser":
                if (parts.length != 6) {
                    return null;
                }
                return period(request, server, what.substring(0, what.length() - "user".length()),
                        Integer.parseInt(parts[5]), null);
            case "graph":
            case "referer":
            case "query":
                if (parts.length != 7) {
                    return null;
                }
                return period(request, server, what, Integer.parseInt(parts[5]), parts[6]);
            default:
                return null;
        }
    }

    static JsonObject summary(StandInServer server) {
        JsonObject a = analytics(server);
        JsonArray works = works(server);
        long total = 0;
        for (JsonElement e : works) {
            total += num(e.getAsJsonObject(), "totalViewCount");
        }
        double expected = 0;
        for (JsonElement e : incentiveRows(server, "expect")) {
            expected += Double.parseDouble(str(e.getAsJsonObject(), "plainExpAmount"));
        }
        DecimalFormat grouping = new DecimalFormat("#,##0");
        JsonObject s = new JsonObject();
        s.addProperty("userNick", str(a, "userNick"));
        s.addProperty("profileImageUrl", str(a, "profileImageUrl"));
        s.addProperty("missionCount", works.size());
        s.addProperty("totalCount", grouping.format(total));
        String updated = str(a, "updated");
        // shown as sent, "yyyy/MM/dd HH:mm"; the incentive's time goes in the app's input format
        s.addProperty("totalCountUpdated", updated != null ? updated.substring(0, 16).replace('-', '/') : null);
        s.addProperty("expectedIncentive", grouping.format(expected));
        s.addProperty("expectedIncentiveUpated", str(a, "updated"));
        return s;
    }

    /** works/{type}?offset&length&order: a page of the works sorted by views (pv), created or updated. */
    static JsonObject worksPage(StandInServer.Received request, StandInServer server, String type) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject work : selected(server, null)) {
            JsonObject item = work.deepCopy();
            item.remove("views");
            item.remove("referers");
            item.remove("queries");
            item.addProperty("todayViewCount", sum(hits(work, "views"), 0));
            all.add(item);
        }
        Comparator<JsonObject> order;
        if (type.equals("pv")) {
            order = Comparator.comparingLong(w -> num(w, "totalViewCount"));
        } else if (type.equals("created") || type.equals("updated")) {
            order = Comparator.comparing(w -> String.valueOf(str(w, type)));
        } else {
            throw new IllegalArgumentException("sort type " + type);
        }
        all.sort("asc".equals(request.query.get("order")) ? order : order.reversed());
        int offset = intParam(request, "offset", 0);
        int length = intParam(request, "length", 10);
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + length); i++) {
            data.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("offset", offset);
        page.addProperty("length", data.size());
        page.addProperty("hasMore", all.size() > offset + length);
        return page;
    }

    static long sum(JsonArray hits, int range) {
        long sum = 0;
        for (JsonElement e : hits) {
            if (inRange(e.getAsJsonObject(), range)) {
                sum += num(e.getAsJsonObject(), "count");
            }
        }
        return sum;
    }

    /** The graph, referers or search words of one period, for all works or one. */
    static JsonElement period(StandInServer.Received request, StandInServer server, String what, int range, String missionId) {
        if (range != 0 && range != 1 && range != 30) {
            return StandInServer.result(400, 4000, "range " + range);
        }
        List<JsonObject> works = selected(server, missionId);
        if (missionId != null && works.isEmpty()) {
            return StandInServer.result(404, 4040, "no mission " + missionId);
        }
        LocalDate today = LocalDate.now();
        ZoneId zone = ZoneId.systemDefault();
        long from = today.minusDays(range == 30 ? 29 : range).atStartOfDay(zone).toInstant().toEpochMilli();
        long to = today.minusDays(range == 30 ? 0 : range).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
        JsonObject result = new JsonObject();
        result.add("missionId", missionId != null ? new JsonPrimitive(missionId) : JsonNull.INSTANCE);
        result.addProperty("range", range);
        if (what.equals("graph")) {
            int points = range == 30 ? 30 : 24;
            long[] views = new long[points];
            for (JsonObject work : works) {
                for (JsonElement e : hits(work, "views")) {
                    JsonObject hit = e.getAsJsonObject();
                    if (inRange(hit, range)) {
                        views[range == 30 ? 29 - (int) num(hit, "daysAgo") : (int) num(hit, "hour")] += num(hit, "count");
                    }
                }
            }
            JsonArray dates = new JsonArray();
            JsonArray pageViews = new JsonArray();
            for (int i = 0; i < points; i++) {
                dates.add(range == 30 ? today.minusDays(29 - i).atStartOfDay(zone).toInstant().toEpochMilli()
                        : from + i * 3600000L);
                pageViews.add(views[i]);
            }
            JsonObject data = new JsonObject();
            data.add("PAGEVIEW", pageViews);
            result.add("date", dates);
            result.add("data", data);
            return StandInServer.answer(result);
        }
        // referers by domain, or search words by query and service
        String list = what.equals("referer") ? "referers" : "queries";
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject work : works) {
            for (JsonElement e : hits(work, list)) {
                JsonObject hit = e.getAsJsonObject();
                if (!inRange(hit, range)) {
                    continue;
                }
                String key = what.equals("referer") ? str(hit, "domain") : str(hit, "query") + "\n" + str(hit, "service_name");
                JsonObject row = rows.get(key);
                if (row == null) {
                    row = new JsonObject();
                    if (what.equals("referer")) {
                        row.addProperty("domain", str(hit, "domain"));
                    } else {
                        row.addProperty("query", str(hit, "query"));
                        row.addProperty("service_name", str(hit, "service_name"));
                    }
                    row.addProperty("count", 0L);
                    rows.put(key, row);
                }
                row.addProperty("count", num(row, "count") + num(hit, "count"));
            }
        }
        List<JsonObject> sorted = new ArrayList<>(rows.values());
        sorted.sort(Comparator.comparingLong((JsonObject r) -> num(r, "count")).reversed());
        int offset = intParam(request, "offset", 0);
        int length = intParam(request, "length", 5);
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(sorted.size(), offset + length); i++) {
            data.add(sorted.get(i));
        }
        result.add("data", data);
        result.addProperty("offset", offset);
        result.addProperty("length", data.size());
        result.addProperty("totalLength", sorted.size());
        result.addProperty("fromDate", from);
        result.addProperty("toDate", to);
        return StandInServer.answer(result);
    }

    static JsonArray incentiveRows(StandInServer server, String kind) {
        JsonObject a = analytics(server);
        JsonObject incentive = a.has("incentive") ? a.getAsJsonObject("incentive") : new JsonObject();
        return incentive.has(kind) ? incentive.getAsJsonArray(kind) : new JsonArray();
    }

    /** incentive/report/G/exp|settle/{offset}: a page of the expected (by day) or settled (by month) rows. */
    JsonElement incentive(StandInServer.Received request, StandInServer server) {
        String[] parts = request.path.split("/");
        // "", "api", "incentive", "report", "G", kind, offset
        if (parts.length != 7 || !(parts[5].equals("exp") || parts[5].equals("settle"))) {
            return null;
        }
        if (server.accounts.byToken(request) == null) {
            return StandInServer.result(401, 4010, "invalid api token");
        }
        boolean expect = parts[5].equals("exp");
        JsonArray all = incentiveRows(server, expect ? "expect" : "settle");
        int offset = Integer.parseInt(parts[6]);
        JsonArray rows = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + INCENTIVE_PAGE_SIZE); i++) {
            JsonObject row = all.get(i).getAsJsonObject().deepCopy();
            if (expect) {
                String d = str(row, "summaryDt");
                row.addProperty("formattedSummaryDt", d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6, 8));
            } else {
                String m = str(row, "targetYearmonth");
                row.addProperty("formatedTargetYearmonth", m.substring(0, 4) + "年" + Integer.parseInt(m.substring(4, 6)) + "月");
            }
            rows.add(row);
        }
        JsonObject o = StandInServer.answer(rows);
        o.addProperty("id", offset);
        o.addProperty("lastId", offset + rows.size());
        return o;
    }
}
