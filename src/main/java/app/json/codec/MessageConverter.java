/*
 * Maps one notification between JSON and a Notification model, including its target rules, banner
 * colors and per-density map. fromJson accepts the object bare or wrapped in "result". Fields read
 * with get... are required, and a missing or mistyped one ends parsing with a JSONException.
 * Fields read with opt... fall back to an empty string, 0 or false. Colors travel as {r,g,b}
 * objects, packed with Color.rgb and unpacked with Color.red/green/blue. toJson writes the same
 * keys back, leaving out a color whose value is 0 and the targets, view and dpi keys when those
 * fields are null.
 */
package app.json.codec;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notification.model.Notification;
import app.notification.model.NotificationTarget;

public final class MessageConverter extends JsonConverter {
    @Override
    public Object fromJson(String jsonStr) {
        try {
            ArrayList<NotificationTarget> targetList;
            JSONArray jarray;
            int i;
            JSONObject targetObj;
            NotificationTarget targetDto;
            JSONObject jObj = new JSONObject(jsonStr);
            // Only one "result" level is unwrapped, so both a bare element from
            // MessageListConverter and a wrapped single notification parse.
            if (jObj.has("result")) {
                jObj = jObj.getJSONObject("result");
            }
            Notification notification = new Notification();
            // id, revision, status, open, close, type and format are required; getLong, getString
            // and getInt throw JSONException when the key is missing or cannot be read as that
            // type.
            notification.notificationId = jObj.getLong("id");
            notification.revision = jObj.getLong("revision");
            notification.status = jObj.getString("status");
            // Absent text keys become empty strings, not null.
            notification.body = jObj.optString("body");
            notification.title = jObj.optString("title");
            notification.contentUrl = jObj.optString("contentUrl");
            notification.openTime = jObj.getLong("open");
            notification.closeTime = jObj.getLong("close");
            // Missing booleans read as false, and the optInt fields below read as 0 when absent.
            notification.immediately = jObj.optBoolean("immediately");
            notification.startupOnly = jObj.optBoolean("startupOnly");
            notification.repeat = jObj.optBoolean("repeat");
            notification.type = jObj.getString("type");
            notification.format = jObj.getInt("format");
            notification.buttonType = jObj.optInt("btnType");
            notification.linkUrl = jObj.optString("linkUrl");
            notification.marketAppLink = jObj.optString("marketAppLink");
            notification.interval = jObj.optInt("interval");
            // targets is optional. When the key is absent the field is left untouched, while an
            // empty array yields an empty list.
            JSONArray jsonTargets = jObj.optJSONArray("targets");
            if (jsonTargets != null) {
                targetList = new ArrayList();
                jarray = jsonTargets;
                for (i = 0; i < jarray.length(); i++) {
                    // Each element is cast to JSONObject and copied by re-parsing its text. An
                    // element that is not an object fails the cast with ClassCastException rather
                    // than JSONException, and each element must carry type, value and condition.
                    targetObj = new JSONObject(((JSONObject) jarray.get(i)).toString());
                    targetDto = new NotificationTarget();
                    targetDto.type = targetObj.getString("type");
                    targetDto.value = targetObj.getString("value");
                    targetDto.condition = targetObj.getString("condition");
                    targetList.add(targetDto);
                }
                notification.targets = targetList;
            }
            // view is optional. An absent key reads as an empty string, which toJson then writes
            // back because it is not null.
            notification.view = jObj.optString("view");
            JSONObject bgColorObj = jObj.optJSONObject("bgColor");
            if (bgColorObj != null) {
                // Color.rgb packs the channels with full alpha; for example, r=255, g=128, b=0
                // gives 0xFFFF8000. All three channels are required once the color object is
                // present.
                notification.bannerBgColor = Color.rgb(bgColorObj.getInt("r"), bgColorObj.getInt("g"), bgColorObj.getInt("b"));
            }
            notification.bannerTitle = jObj.optString("bannerTitle");
            JSONObject bannerTitleColorObj = jObj.optJSONObject("bannerTitleColor");
            if (bannerTitleColorObj != null) {
                notification.bannerTitleColor = Color.rgb(bannerTitleColorObj.getInt("r"), bannerTitleColorObj.getInt("g"), bannerTitleColorObj.getInt("b"));
            }
            notification.bannerDescription = jObj.optString("bannerDescription");
            JSONObject bannerDescriptionColorObj = jObj.optJSONObject("bannerDescriptionColor");
            if (bannerDescriptionColorObj != null) {
                notification.bannerDescriptionColor = Color.rgb(bannerDescriptionColorObj.getInt("r"), bannerDescriptionColorObj.getInt("g"), bannerDescriptionColorObj.getInt("b"));
            }
            notification.bannerBtn1Text = jObj.optString("bannerBtn1Text");
            JSONObject bannerBtn1ColorObj = jObj.optJSONObject("bannerBtn1Color");
            if (bannerBtn1ColorObj != null) {
                notification.bannerBtn1Color = Color.rgb(bannerBtn1ColorObj.getInt("r"), bannerBtn1ColorObj.getInt("g"), bannerBtn1ColorObj.getInt("b"));
            }
            notification.bannerBtn1Url = jObj.optString("bannerBtn1Url");
            notification.bannerBtn2Text = jObj.optString("bannerBtn2Text");
            JSONObject bannerBtn2ColorObj = jObj.optJSONObject("bannerBtn2Color");
            if (bannerBtn2ColorObj != null) {
                notification.bannerBtn2Color = Color.rgb(bannerBtn2ColorObj.getInt("r"), bannerBtn2ColorObj.getInt("g"), bannerBtn2ColorObj.getInt("b"));
            }
            notification.bannerBtn2Url = jObj.optString("bannerBtn2Url");
            notification.bannerBtnType = jObj.optInt("bannerBtnType");
            JSONObject dpiJson = jObj.optJSONObject("dpi");
            if (dpiJson != null) {
                HashMap<String, String> dpi = new HashMap();
                // Every key of the dpi object is copied with its string value. The map replaces
                // the field only when the dpi object exists.
                Iterator<String> keys = dpiJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    dpi.put(key, dpiJson.getString(key));
                }
                notification.dpi = dpi;
            }
            notification.countOnType = jObj.optString("countOnType");
            notification.weight = jObj.optInt("weight");
            return notification;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        Notification notification = (Notification) obj;
        // put with a null value removes the key, so a null string field is left out and reads back
        // through fromJson's optString as an empty string.
        JSONObject jObj = new JSONObject();
        jObj.put("id", notification.notificationId);
        jObj.put("revision", notification.revision);
        // status and type are read through getters rather than from the fields that fromJson
        // assigns.
        jObj.put("status", notification.getStatus());
        jObj.put("body", notification.body);
        jObj.put("title", notification.title);
        jObj.put("contentUrl", notification.contentUrl);
        jObj.put("open", notification.openTime);
        jObj.put("close", notification.closeTime);
        jObj.put("immediately", notification.immediately);
        jObj.put("startupOnly", notification.startupOnly);
        jObj.put("repeat", notification.repeat);
        jObj.put("type", notification.getType());
        jObj.put("format", notification.format);
        jObj.put("btnType", notification.buttonType);
        jObj.put("linkUrl", notification.linkUrl);
        jObj.put("marketAppLink", notification.marketAppLink);
        jObj.put("interval", notification.interval);
        // Targets are written as an array of {type, value, condition}. A null list leaves out the
        // key, and an empty list writes [].
        if (notification.targets != null) {
            List<JSONObject> targetList = new ArrayList();
            for (NotificationTarget target : notification.targets) {
                JSONObject targetJson = new JSONObject();
                targetJson.put("type", target.getType().toString());
                targetJson.put("value", target.value);
                targetJson.put("condition", target.condition);
                targetList.add(targetJson);
            }
            // The Collection cast selects the JSONArray constructor that copies the list elements.
            jObj.put("targets", new JSONArray((Collection) targetList));
        }
        String str = "view";
        if (notification.view != null) {
            jObj.put(str, notification.view);
        }
        // A color of 0 counts as none and is not written. A color parsed with Color.rgb is never 0
        // because its alpha byte is 0xFF, so every parsed color is written back.
        if (notification.bannerBgColor != 0) {
            JSONObject obj2 = new JSONObject();
            // Color.red/green/blue split the packed int, the inverse of fromJson; for example,
            // 0xFFFF8000 gives r=255, g=128, b=0.
            obj2.put("r", Color.red(notification.bannerBgColor));
            obj2.put("g", Color.green(notification.bannerBgColor));
            obj2.put("b", Color.blue(notification.bannerBgColor));
            jObj.put("bgColor", obj2);
        }
        jObj.put("bannerTitle", notification.bannerTitle);
        if (notification.bannerTitleColor != 0) {
            JSONObject bannerTitleJson = new JSONObject();
            bannerTitleJson.put("r", Color.red(notification.bannerTitleColor));
            bannerTitleJson.put("g", Color.green(notification.bannerTitleColor));
            bannerTitleJson.put("b", Color.blue(notification.bannerTitleColor));
            jObj.put("bannerTitleColor", bannerTitleJson);
        }
        jObj.put("bannerDescription", notification.bannerDescription);
        if (notification.bannerDescriptionColor != 0) {
            JSONObject bannerDescriptionJson = new JSONObject();
            bannerDescriptionJson.put("r", Color.red(notification.bannerDescriptionColor));
            bannerDescriptionJson.put("g", Color.green(notification.bannerDescriptionColor));
            bannerDescriptionJson.put("b", Color.blue(notification.bannerDescriptionColor));
            jObj.put("bannerDescriptionColor", bannerDescriptionJson);
        }
        jObj.put("bannerBtn1Text", notification.bannerBtn1Text);
        if (notification.bannerBtn1Color != 0) {
            JSONObject bannerBtn1Json = new JSONObject();
            bannerBtn1Json.put("r", Color.red(notification.bannerBtn1Color));
            bannerBtn1Json.put("g", Color.green(notification.bannerBtn1Color));
            bannerBtn1Json.put("b", Color.blue(notification.bannerBtn1Color));
            jObj.put("bannerBtn1Color", bannerBtn1Json);
        }
        jObj.put("bannerBtn1Url", notification.bannerBtn1Url);
        jObj.put("bannerBtn2Text", notification.bannerBtn2Text);
        if (notification.bannerBtn2Color != 0) {
            JSONObject bannerBtn2Json = new JSONObject();
            bannerBtn2Json.put("r", Color.red(notification.bannerBtn2Color));
            bannerBtn2Json.put("g", Color.green(notification.bannerBtn2Color));
            bannerBtn2Json.put("b", Color.blue(notification.bannerBtn2Color));
            jObj.put("bannerBtn2Color", bannerBtn2Json);
        }
        jObj.put("bannerBtn2Url", notification.bannerBtn2Url);
        jObj.put("bannerBtnType", notification.bannerBtnType);
        // Each dpi entry is written as a key/value pair. A null map leaves out the key, which
        // matches fromJson leaving the field unset when dpi is absent.
        Map<String, String> dpi = notification.dpi;
        if (dpi != null) {
            JSONObject dpiJson = new JSONObject();
            for (String key : dpi.keySet()) {
                dpiJson.put(key, dpi.get(key));
            }
            jObj.put("dpi", dpiJson);
        }
        jObj.put("countOnType", notification.countOnType);
        jObj.put("weight", notification.weight);
        return jObj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the erased cast lets the original
        // JSONException pass through unwrapped. The return type only lets callers write throw
        // rethrow(e), so the compiler sees that the branch ends.
        throw (T) thrown;
    }
}
