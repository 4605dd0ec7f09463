/*
 * Maps a notification list result, with its revision, count and timestamp plus an array of
 * notifications, between JSON and NotificationResult. Each array element is turned back into text
 * and passed to a MessageConverter codec, so the rules for parsing an element live there. toJson
 * likewise builds each element through that codec and collects the results into an array.
 */
package app.json.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notification.model.Notification;
import app.notification.model.NotificationResult;

public final class MessageListConverter extends JsonConverter {
    public JsonCodec<Notification> messageCodec = new JsonCodec(new MessageConverter());

    @Override
    public Object fromJson(String jsonStr) {
        NotificationResult unifiedResult;
        ArrayList<Notification> messageList;
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // HomeDataConverter passes the whole section, so the "result" wrapper is stripped
            // here. For {"result":{"lastRv":7,"count":2,"timestamp":100,"notifications":[a,b]}}
            // this yields lastRevision 7, count 2 and a two-item list.
            if (jObj.has("result")) {
                jObj = jObj.getJSONObject("result");
            }
            unifiedResult = new NotificationResult();
            unifiedResult.lastRevision = jObj.getLong("lastRv");
            // count is taken as sent and is not compared with the array length; toJson likewise
            // writes the field, not the list size.
            unifiedResult.count = jObj.getInt("count");
            unifiedResult.timestamp = jObj.getLong("timestamp");
            unifiedResult.internal = jObj.optBoolean("internal");
            // notifications is required; getJSONArray throws when it is missing or is not an
            // array.
            JSONArray jsonMessageList = jObj.getJSONArray("notifications");
            if (jsonMessageList != null) {
                messageList = new ArrayList();
                for (int i = 0; i < jsonMessageList.length(); i++) {
                    messageList.add((Notification) this.messageCodec.fromJsonString(((JSONObject) jsonMessageList.get(i)).toString()));
                }
                unifiedResult.notifications = messageList;
            }
            return unifiedResult;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        NotificationResult notificationResult = (NotificationResult) obj;
        JSONObject resultObj = new JSONObject();
        resultObj.put("lastRv", notificationResult.lastRevision);
        resultObj.put("count", notificationResult.count);
        resultObj.put("timestamp", notificationResult.timestamp);
        resultObj.put("internal", notificationResult.internal);
        if (notificationResult.notifications != null) {
            List<JSONObject> messageList = new ArrayList();
            for (Notification message : notificationResult.notifications) {
                // toJsonObject skips the converter for a null element and returns null for it.
                messageList.add(this.messageCodec.toJsonObject(message));
            }
            resultObj.put("notifications", new JSONArray((Collection) messageList));
        }
        return resultObj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
