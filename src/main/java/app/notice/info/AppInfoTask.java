/*
 * Fetches app version and store-link data as a notice background task. The base class first calls
 * loadFromCache, which returns stored AppInfoData when StringUtils.loadAppInfo yields any. Only
 * when that returns null does it call fetchFromNetwork, which requests the app's external info
 * endpoint. The shouldCache flag links the two halves: it is set only on the network path, so
 * handleResult saves fresh data through StringUtils.saveAppInfo but never rewrites data that came
 * from the cache.
 */
package app.notice.info;

import line.notice.NoticeCallback;
import line.notice.LineNoticeConfig;
import app.notice.net.NoticeApiClient;
import app.json.codec.JsonCodec;
import app.json.codec.VersionInfoConverter;
import app.notice.info.model.AppInfoData;
import lan.notice.model.NoticeCallbackResult;
import lan.notice.model.NoticeException;
import lan.notice.model.NoticeException.ErrorCode;
import lan.notice.model.NoticeResponse;
import app.net.Logger;
import app.notice.task.NoticeAsyncTask;
import util.StringUtils;

public class AppInfoTask extends NoticeAsyncTask<AppInfoData> {
    public static Logger log2 = new Logger("LAN-AppInfoTask");

    public boolean shouldCache = false;

    public AppInfoTask(NoticeCallback<AppInfoData> callback) {
        super(callback);
    }

    @Override
    public NoticeCallbackResult<AppInfoData> loadFromCache() {
        try {
            // A missing context yields an error result rather than null, so the base class returns
            // it without trying the network.
            LineNoticeConfig.requireContext();
        } catch (Exception e) {
            log2.warn("AppInfoTask context is null");
            NoticeException exception = new NoticeException(ErrorCode.ILLEGAL_PARAMETER, "context is null");
            return new NoticeCallbackResult<AppInfoData>(exception);
        }

        AppInfoData cache = StringUtils.loadAppInfo(true);
        if (cache != null) {
            log2.debug("AppInfoTask return cache data. " + cache);
            return new NoticeCallbackResult<AppInfoData>(cache);
        }

        // Null tells the base class to fall back to fetchFromNetwork.
        return null;
    }

    @Override
    public NoticeResponse<AppInfoData> fetchFromNetwork() {
        shouldCache = true;

        NoticeApiClient<AppInfoData> http = new NoticeApiClient<AppInfoData>();
        http.parser = new JsonCodec<AppInfoData>(new VersionInfoConverter());
        // Example: with appId "foo" the path appended to the server URL is
        // /v1/foo/android/app/external.
        String url = StringUtils.getLanServerUrl() + String.format("/v1/%s/android/app/external", LineNoticeConfig.appId);
        return http.getData(url);
    }

    @Override
    public void handleResult(NoticeCallbackResult<AppInfoData> result) {
        if (result.hasData() && shouldCache) {
            StringUtils.saveAppInfo(result.data);
        }
    }
}
