/*
 * Adds an Api-Token header on top of the cookie client's headers. The token is fetched on first
 * use and kept in apiToken until clearToken resets it. The fetch uses the app's shared client and
 * retries after network or status failures with a three-second pause. A valid response stores the
 * token; any other response throws ApiTokenException, first clearing the session if it reports
 * unauthorized while logged in.
 */
package app.net.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.apitoken.ApiTokenRepository;

import app.util.StringUtils;

public class TokenHttpClient extends CookieHttpClient {
	/**
	 * Null means no token is held yet, so the next configure call fetches one.
	 */
	public String apiToken = null;

    @Override
    public void configure(URLConnection con) throws IOException {
        // Runs first so the cookie, version and timeout settings are already on the connection
        // when the token header is added.
        super.configure(con);

        final HttpURLConnection httpCon = (HttpURLConnection)con;
        if (apiToken == null) {
            final JsonHttpClient client = App.getApiClient();
            final String url = StringUtils.buildWith(new StringBuilder(), "apiToken");
            int count = 0;
            // 取得に失敗したら3秒待って再試行
            while (true) {
                ApiTokenRepository.ApiTokenResponse response = null;
                try {
                    response = client.get(ApiTokenRepository.ApiTokenResponse.class, url, null);
                } catch (IOException | HttpResponseException e) {
                    // A network error or an error status is retried. The third failure, when count
                    // is 2, throws TokenFetchException; a non-null response never retries.
                    if (count >= 2) {
                        throw new TokenFetchException("Failed to get api token.");
                    }
                }

                // A null response means the fetch failed, so control falls through to the pause
                // and retry.
                if (response != null) {
                    if (response.isValid() == true) {
                        apiToken = response.getApiToken();
                        break;
                    }
                    if (response.isUnauthorized() && App.getInstance().isLoggedIn()) {
                        App.clearSession();
                    }
                    throw new ApiTokenException();
                }
                count++;
                try {
                    // Two failed attempts wait 3 seconds each, about 6 seconds in all, before the
                    // third failure throws.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // 割り込みは無視
                }
            }
        }
        // Reached only after the loop stores a token or one was already held, so the header value
        // is the cached token.
        httpCon.setRequestProperty("Api-Token", apiToken);
    }

    /**
     * The next request made through configure fetches a new token.
     */
    public void clearToken() {
        this.apiToken = null;
    }
}
