/*
 * Reports a statistic event for one notification to the server through the NoticeAsyncTask flow.
 * loadFromCache acts as a precheck that yields an ILLEGAL_PARAMETER error result when no context
 * is available. fetchFromNetwork issues the request with a pass-through parser, and handleResult
 * only logs the outcome at debug level. The notification id and stat type given to the constructor
 * become path segments of the request URL.
 */
package lan.notice.task;

import util.StringUtils;
import line.notice.NoticeCallback;
import line.notice.LineNoticeConfig;
import app.notice.net.NoticeApiClient;
import app.notice.task.NoticeAsyncTask;
import app.json.codec.JsonCodec;
import app.json.codec.JsonConverter;
import lan.notice.model.NoticeCallbackResult;
import lan.notice.model.NoticeException;
import lan.notice.model.NoticeResponse;
import app.net.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStatTask extends NoticeAsyncTask<String> {
    public static Logger log = new Logger("LAN-SendLogTask");
    public String notificationId;
    public String statType;

    public NotificationStatTask(String notificationId,
                                String statType,
                                NoticeCallback<String> callback) {
        super(callback);
        this.notificationId = notificationId;
        this.statType = statType;
    }

    @Override
    public NoticeCallbackResult<String> loadFromCache() {
        try {
            // Called only to see whether it throws; returning null means the context check passed
            // and nothing was served from cache.
            LineNoticeConfig.requireContext();
            return null;
        } catch (Exception ex) {
            log.warn("AppInfoTask context is null");
            NoticeException e = new NoticeException(NoticeException.ErrorCode.ILLEGAL_PARAMETER, "context is null");
            NoticeCallbackResult<String> d = new NoticeCallbackResult<>(e);
            return d;
        }
    }

    @Override
    public NoticeResponse<String> fetchFromNetwork() {
        NoticeApiClient<String> client = new NoticeApiClient<>();
        client.parser = new JsonCodec<>(new JsonConverter<String>() {
            @Override
            public String fromJson(String rsp) {
                // The response body is handed back as raw text, without parsing.
                return rsp;
            }

            @Override
            public JSONObject toJson(String data) throws JSONException {
                // Throws JSONException if the string is not a JSON object.
                JSONObject json = new JSONObject(data);
                return json;
            }
        });
        // With appId "a1", notificationId "42" and statType "open", the path is
        // "/v1/a1/android/notification/stat/42/open"; the values are inserted as given, without
        // encoding.
        String method = String.format("/v1/%s/android/notification/stat/%s/%s", LineNoticeConfig.appId,
                notificationId,statType);
        String url = StringUtils.getLanServerUrl() + method;
        return client.getData(url);
    }

    @Override
    public void handleResult(NoticeCallbackResult<String> result) {
        log.debug(result);
    }
}
