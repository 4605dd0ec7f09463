package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in ad server, asked by the ad SDK stand-in (e.a.a.a.a.ads.request.AdLoader) at the
 * setting ad_server_url. It answers the ad request from the run's data and keeps the impression
 * and install-check beacons it receives (server.received).
 *
 * Data: {"ads": [ad, ...], "adType": "..."}; an ad has the fields the ad SDK parses (title,
 * description, display_url, image.standard/low, imark.text/optout_url, principal, rank,
 * app_rating, imps_url, lp_url, android_package_name, design_code). An imps_url that is a path
 * gets this server's address. adType defaults to native_infeed.
 */
public final class AdRoutes {

    public static final String BASE = "http://localhost:" + StandInServer.PORT + "/";

    private AdRoutes() {
    }

    public static void register(StandInServer server) {
        server.route("GET /ad/native", AdRoutes::ads);
        server.route("GET /ad/imps", AdRoutes::beacon);
        server.route("GET /ad/install_check", AdRoutes::beacon);
    }

    /** The ads of the data for the requested ad unit; response_code 204 when there are none. */
    static JsonElement ads(StandInServer.Received request, StandInServer server) {
        JsonArray ads = new JsonArray();
        if (server.data.has("ads")) {
            for (JsonElement e : server.data.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                if (ad.has("imps_url") && !ad.get("imps_url").getAsString().startsWith("http")) {
                    ad.addProperty("imps_url", BASE + ad.get("imps_url").getAsString());
                }
                ads.add(ad);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("adunit_id", request.query.get("adunit_id"));
        o.addProperty("adtype", server.data.has("adType") ? server.data.get("adType").getAsString() : "native_infeed");
        o.addProperty("response_code", ads.size() > 0 ? 200 : 204);
        o.addProperty("message", ads.size() > 0 ? "OK" : "No ad");
        o.add("ads", ads);
        o.addProperty("install_check_url", BASE + "ad/install_check");
        o.addProperty("ad_num", ads.size());
        o.addProperty("status", "ok");
        return o;
    }

    /** A beacon: kept with every other request, answered with an empty success. */
    static JsonElement beacon(StandInServer.Received request, StandInServer server) {
        return StandInServer.ok();
    }
}
