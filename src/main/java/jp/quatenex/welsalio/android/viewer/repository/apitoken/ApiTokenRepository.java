/*
 * Fetches an API token from the "apiToken" endpoint through the app's primary API client and maps
 * the reply into ApiTokenResponse. That response carries the token fields inherited from ApiToken
 * plus an optional error. Server-side failures arrive in that error field, so callers check
 * isValid or isUnauthorized on the result.
 */
package jp.quatenex.welsalio.android.viewer.repository.apitoken;

import app.util.StringUtils;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.apitoken.ApiToken;

/**
 * API-TokenのRepository
 */
public class ApiTokenRepository {

    /**
     * トークンの取得
     * @return 失敗の場合はエラー情報を含むnullのapiToken
     */
    public static ApiTokenResponse getApiToken() throws IOException {
        String uri = StringUtils.buildUrl(new StringBuilder(), "apiToken");
        return App.getApiClient().get(ApiTokenResponse.class, uri, null);
    }

    /**
     * apiTokenのレスポンスを保持するクラス
     */
    public static class ApiTokenResponse extends ApiToken {

        public Error error;

        public Error getError() {return error;}

        public boolean isUnauthorized() {
            // Unauthorized means an error with code 401; a response without an error is never
            // unauthorized.
            return error != null && error.getCode() == 401;
        }

        public boolean isValid() {
            // Valid needs both no error and a non-null token.
            return error == null && getApiToken() != null;
        }

        public class Error {
            public long code;
            public String msg;

            public long getCode() {return code; }

            public String getMsg() {return msg;}
        }

    }

}
