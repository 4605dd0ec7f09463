/*
 * Requests one notice API URL and turns the reply into a NoticeResponse holding either parsed data
 * or a NoticeException. getData first checks that language, country, app version, platform
 * version, device and store are all non-empty, then loops. Each pass builds a User-Agent, opens
 * the URL through SimpleHttpClient with the default params, and parses the body. A 2xx body goes
 * through the caller-supplied parser and any other status through the shared error parser. Only an
 * IOException can cause another pass, and only when running from background and the retry policy
 * agrees.
 */
package app.notice.net;

import line.notice.LineNoticeConfig;
import app.json.codec.ErrorInfoConverter;
import app.json.codec.JsonCodec;
import lan.notice.model.NoticeErrorDto;
import lan.notice.model.NoticeException;
import lan.notice.model.NoticeException.ErrorCode;
import lan.notice.model.NoticeResponse;
import app.net.Logger;
import app.net.NameValueList;
import app.net.RetryPolicy;
import app.net.SimpleHttpClient;
import app.bookmark.util.DeviceInfo;
import app.bookmark.util.BookmarkUtils;
import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class NoticeApiClient<T> {
    /**
     * Static, so one instance is shared by every client regardless of type argument; it decodes
     * non-2xx bodies into NoticeErrorDto.
     */
    public static JsonCodec<NoticeErrorDto> jsonParser = new JsonCodec<NoticeErrorDto>(new ErrorInfoConverter());
    public final Logger logger = new Logger("LAN-LineNoticeGetter");
    /**
     * Must be assigned before getData; if it is null, a 2xx reply throws inside the try and is
     * reported as UNKNOWN_ERROR by the generic catch.
     */
    public JsonCodec<T> parser;
    /**
     * Never reset, so the count carries over between getData calls on the same instance and is
     * what RetryPolicy.shouldRetry is asked about.
     */
    public int retryCount = 0;

    public NoticeResponse<T> getData(String url) {
        logger.debug("getData url : " + url);

        // One response object is reused across passes; a retried pass sets neither field, so only
        // the final pass's outcome is stored.
        NoticeResponse result = new NoticeResponse();

        boolean isSuccess = true;

        // Checks stop at the first empty value, which is the only one logged; any gap returns
        // ILLEGAL_PARAMETER before any network access.
        if (StringUtils.isNullOrEmpty(LineNoticeConfig.getLanguage())) {
            isSuccess = false;
            logger.debug("isValidParams " + "language");
        } else if (StringUtils.isNullOrEmpty(LineNoticeConfig.getCountry())) {
            isSuccess = false;
            logger.debug("isValidParams " + "country");
        } else if (StringUtils.isNullOrEmpty(DeviceInfo.getAppVersion())) {
            isSuccess = false;
            logger.debug("isValidParams " + "appVer");
        } else if (StringUtils.isNullOrEmpty(DeviceInfo.getPlatformVersion())) {
            isSuccess = false;
            logger.debug("isValidParams " + "platformVer");
        } else if (StringUtils.isNullOrEmpty(DeviceInfo.getDevice())) {
            isSuccess = false;
            logger.debug("isValidParams " + "device");
        } else if (StringUtils.isNullOrEmpty(LineNoticeConfig.store)) {
            isSuccess = false;
            logger.debug("isValidParams " + "marketCode");
        }

        if (!isSuccess) { // 필수 파라미터 확인
            NoticeException exception = new NoticeException(ErrorCode.ILLEGAL_PARAMETER);
            return new NoticeResponse<>(exception);
        }

        // Set by every outcome except a retryable IOException, which repeats the pass.
        boolean breakWhile = false;

        do {
            long tempTime = System.currentTimeMillis();

            logger.debug("getData while start breakWhile: true");
            logger.debug("getData while start retryCount: " + retryCount);

            // User-Agent value: LAN/<version> (appId; appVer; android; platformVer; device; market; language; country; suffix)
            StringBuilder userAgent = new StringBuilder("LAN");
            // An exception while building leaves the header with whatever was appended so far, and
            // the request is still sent with it.
            try {
                userAgent.append("/");
                // The fallback is written into the shared DeviceInfo field, so later requests
                // reuse it without this branch.
                if (StringUtils.isNullOrEmpty(DeviceInfo.platformName)) {
                    DeviceInfo.platformName = "1.3.5";
                }
                userAgent.append(DeviceInfo.platformName);
                userAgent.append(" (");
                userAgent.append(LineNoticeConfig.appId);
                userAgent.append("; ");
                userAgent.append(StringUtils.normalizeVersion(BookmarkUtils.truncateVersion(DeviceInfo.getAppVersion(), 3)));
                userAgent.append("; ");
                userAgent.append("android");
                userAgent.append("; ");
                userAgent.append(StringUtils.normalizeVersion(BookmarkUtils.truncateVersion(DeviceInfo.getPlatformVersion(), 3)));
                userAgent.append("; ");
                userAgent.append(DeviceInfo.getDevice());
                userAgent.append("; ");
                userAgent.append(LineNoticeConfig.store);
                userAgent.append("; ");
                userAgent.append(LineNoticeConfig.getLanguage());
                userAgent.append("; ");
                userAgent.append(LineNoticeConfig.getCountry());
                userAgent.append("; ");
                userAgent.append(StringUtils.getUserHash());
                userAgent.append(")");
            } catch (Exception e) {
            }

            SimpleHttpClient http = new SimpleHttpClient(userAgent.toString());
            // A fresh policy is built each pass; the retry count it is consulted with comes from
            // retryCount, not from the policy.
            http.retryPolicy = new RetryPolicy();

            NameValueList params = new NameValueList(10);
            addDefaultParams(params);
            try {
                InputStream stream = http.open(url, params);

                int code = http.getStatusCode();
                logger.debug("getData return code:" + code);

                // A 2xx reply whose body parses to null is reported as SERVER_ERROR rather than
                // success.
                if (code >= 200 && code < 300) {
                    T data = parser.fromStream(stream);
                    if (data != null) {
                        result.data = data;
                    } else {
                        result.error = new NoticeException(ErrorCode.SERVER_ERROR, "api responseData null");
                    }
                } else {
                    // If the error body parses to null, reading errorMessage throws and the
                    // generic catch reports UNKNOWN_ERROR.
                    NoticeErrorDto errorInfo = jsonParser.fromStream(stream);
                    result.error = new NoticeException(ErrorCode.SERVER_ERROR, errorInfo.errorMessage);
                }
                breakWhile = true;
            } catch (IOException e) {
                logger.error("IOException", e);
                // Retry needs fromBackground set and the policy accepting this exception at the
                // current count; otherwise the IOException becomes NETWORK_ERROR and the loop
                // ends.
                if (LineNoticeConfig.fromBackground && http.retryPolicy != null && http.retryPolicy.shouldRetry(e, retryCount)) {
                    retryCount++;
                } else {
                    result.error = new NoticeException(ErrorCode.NETWORK_ERROR, e);
                    breakWhile = true;
                }
            } catch (JSONException e) {
                logger.error("JSONException", e);
                result.error = new NoticeException(ErrorCode.SERVER_ERROR, e);
                breakWhile = true;
            } catch (Exception e) {
                logger.error("Exception", e);
                result.error = new NoticeException(ErrorCode.UNKNOWN_ERROR, e);
                breakWhile = true;
            } finally {
                // Runs after every pass, including retried ones, so each pass works on its own
                // client and connection.
                try {
                    http.close();
                } catch (Exception e) {
                    // failures while closing are ignored
                }
            }

            logger.debug("getData while end breakWhile: " + breakWhile);
            logger.debug("getData while end time: " + (System.currentTimeMillis() - tempTime));
        } while (!breakWhile);

        return result;
    }

    public void addDefaultParams(NameValueList params) {
        // In debug mode every request carries isNewly=true.
        if (LineNoticeConfig.debugMode) {
            params.addPair("isNewly", "true");
        }

        LineNoticeConfig.getExtraHeaders();
    }
}
