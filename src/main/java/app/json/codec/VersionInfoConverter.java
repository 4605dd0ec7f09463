/*
 * Maps app version and store link data between JSON and AppInfoData, logging the raw input and the
 * produced JSON at debug level. Only version is required; the other strings default to empty.
 * extras is carried as a string that holds JSON text. It is parsed into a string map on read and
 * turned back into text on write.
 */
package app.json.codec;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import line.notice.LineNoticeLog;
import app.notice.info.model.AppInfoData;
import util.StringUtils;

public final class VersionInfoConverter extends JsonConverter {
    @Override
    public Object fromJson(String jsonStr) {
        try {
            // The whole payload is logged before parsing, so malformed input still appears in the
            // log.
            LineNoticeLog.log.debug("parseToModel:" + jsonStr);
            JSONObject jObj = new JSONObject(jsonStr);
            if (jObj.has("result")) {
                jObj = jObj.getJSONObject("result");
            }
            AppInfoData data = new AppInfoData();
            data.version = jObj.getString("version");
            data.versionCode = jObj.optString("versionCode");
            data.marketAppLink = jObj.optString("marketAppLink");
            data.marketBrowserLink = jObj.optString("marketBrowserLink");
            data.marketShortUrl = jObj.optString("marketShortUrl");
            // extras is JSON inside a string: "extras":"{\"k\":\"v\"}" becomes the map {k=v}. An
            // absent or empty value leaves the field untouched.
            String extra = jObj.optString("extras");
            if (StringUtils.isNotEmpty(extra)) {
                JSONObject extraObj = new JSONObject(extra);
                Iterator it = extraObj.keys();
                HashMap<String, String> extras = new HashMap();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    extras.put(key, extraObj.getString(key));
                }
                data.extras = extras;
            }
            return data;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        AppInfoData data = (AppInfoData) obj;
        JSONObject jObj = new JSONObject();
        jObj.put("version", data.version);
        jObj.put("versionCode", data.versionCode);
        jObj.put("marketAppLink", data.marketAppLink);
        jObj.put("marketBrowserLink", data.marketBrowserLink);
        jObj.put("marketShortUrl", data.marketShortUrl);
        if (data.extras != null) {
            // The map is re-encoded as text rather than as a nested object, so fromJson's
            // optString and re-parse read it back.
            jObj.put("extras", new JSONObject(data.extras).toString());
        }
        LineNoticeLog.log.debug("parseToJson:" + jObj.toString());
        return jObj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
