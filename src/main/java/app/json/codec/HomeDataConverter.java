/*
 * Splits a combined home response into three sections and hands each to its own codec. fromJson
 * unwraps an optional top-level "result", then requires the "notifications", "noticeNewCount" and
 * "app" objects. A section with a "result" key goes to its success codec, and any other section
 * goes to the shared error codec, so fromJson sets exactly one field of each success/error pair.
 * toJson mirrors this by writing whichever side of each pair is non-null.
 */
package app.json.codec;

import org.json.JSONException;
import org.json.JSONObject;

import app.board.model.BoardList;
import lan.notice.model.NoticeErrorDto;
import app.notice.info.model.AppInfoData;
import app.notification.model.NotificationResult;
import app.notification.model.UnifiedNoticesData;

public final class HomeDataConverter extends JsonConverter {
    public JsonCodec<NotificationResult> messageListCodec = new JsonCodec(new MessageListConverter());
    public JsonCodec<AppInfoData> versionInfoCodec = new JsonCodec(new VersionInfoConverter());
    public JsonCodec<BoardList> newCountCodec = new JsonCodec(new NewCountConverter());
    public JsonCodec<NoticeErrorDto> errorInfoCodec = new JsonCodec(new ErrorInfoConverter());

    @Override
    public Object fromJson(String jsonStr) {
        UnifiedNoticesData data;
        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // Only one level of "result" is removed here; each section codec strips its own inner
            // "result" wrapper.
            if (jObj.has("result")) {
                jObj = jObj.getJSONObject("result");
            }
            data = new UnifiedNoticesData();
            // Each section holds either a "result" or an error object.
            JSONObject messageJObj = jObj.getJSONObject("notifications");
            // A section is turned back into text because the codecs take strings. For example,
            // {"error":{"errorCode":"E1","timestamp":5}} has no "result", so notificationError
            // gets code E1, an empty message and timestamp 5.
            if (messageJObj.has("result")) {
                data.notifications = (NotificationResult) this.messageListCodec.fromJsonString(messageJObj.toString());
            } else {
                data.notificationError = (NoticeErrorDto) this.errorInfoCodec.fromJsonString(messageJObj.toString());
            }
            JSONObject newCountObj = jObj.getJSONObject("noticeNewCount");
            if (newCountObj.has("result")) {
                data.newCount = (BoardList) this.newCountCodec.fromJsonString(newCountObj.toString());
            } else {
                data.newCountError = (NoticeErrorDto) this.errorInfoCodec.fromJsonString(newCountObj.toString());
            }
            JSONObject appInfoObj = jObj.getJSONObject("app");
            if (appInfoObj.has("result")) {
                data.appInfo = (AppInfoData) this.versionInfoCodec.fromJsonString(appInfoObj.toString());
            } else {
                data.appInfoError = (NoticeErrorDto) this.errorInfoCodec.fromJsonString(appInfoObj.toString());
            }
            return data;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        UnifiedNoticesData data = (UnifiedNoticesData) obj;
        JSONObject jObj = new JSONObject();
        // Each section value is the text returned by toJsonString, so it is stored as a JSON
        // string rather than a nested object. The error side is used whenever the success field is
        // null.
        jObj.put("notifications", data.notifications != null ? this.messageListCodec.toJsonString(data.notifications) : this.errorInfoCodec.toJsonString(data.notificationError));
        jObj.put("noticeNewCount", data.newCount != null ? this.newCountCodec.toJsonString(data.newCount) : this.errorInfoCodec.toJsonString(data.newCountError));
        jObj.put("app", data.appInfo != null ? this.versionInfoCodec.toJsonString(data.appInfo) : this.errorInfoCodec.toJsonString(data.appInfoError));
        return jObj;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
