/*
 * Talks to the account service: getMyInfo fetches MyInfo through the API client, and
 * postOAuthLogin sends form data to the OAuth login endpoint by hand so it can copy the response's
 * Set-Cookie headers into the WebView cookie store before parsing the JSON result. Both endpoint
 * URLs are built once from the account base URL when the class loads.
 */
package jp.quatenex.welsalio.android.viewer.repository.login;

import android.webkit.CookieManager;

import app.welsalio.config.WelsalioUrls;
import app.net.api.HttpResponseException;
import app.net.api.JsonHttpClient;

import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.login.LoginOAuthResult;
import jp.quatenex.welsalio.android.viewer.data.login.MyInfo;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LoginALVALIORepository implements WebServiceRepository {
    public static final String OAUTH_URL = StringUtils.concat(
            new StringBuilder(), WelsalioUrls.ACCOUNT_BASE_URL, "service/api/oauthLogin");
    public static final String MYINFO_URL = StringUtils.concat(
            new StringBuilder(), WelsalioUrls.ACCOUNT_BASE_URL, "service/api/myinfo");
    public static final String ENCODE_TYPE = "UTF-8";
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    public static MyInfo getMyInfo() throws IOException {
        return App.getApiClient().get(MyInfo.class, MYINFO_URL, null);
    }

    public static LoginOAuthResult postOAuthLogin(List<NameValuePair> nameValuePairs) throws IOException {
        // The pairs are form-encoded as UTF-8, e.g. a=1 and b=x y become a=1&b=x+y, matching
        // CONTENT_TYPE.
        final byte[] content = URLEncodedUtils.format(nameValuePairs, ENCODE_TYPE).getBytes(ENCODE_TYPE);

        final JsonHttpClient httpClient = App.getApiClient();
        final String url = OAUTH_URL;
        final InputStream is = new ByteArrayInputStream(content);
        final HttpURLConnection connection = httpClient.openConnection("POST", url);

        InputStream responseStream = null;
        try {
            httpClient.writeStream(connection, is, CONTENT_TYPE);
            // Reading the input stream is what surfaces an error status as IOException, which the
            // catch turns into HttpResponseException.
            responseStream = new BufferedInputStream(connection.getInputStream());

            // hand the session cookies over to the WebView
            final Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields != null && headerFields.containsKey("Set-Cookie")) {
                final List<String> cookies = headerFields.get("Set-Cookie");
                if (cookies != null) {
                    for (String cookie : cookies) {
                        // Each cookie is keyed to OAUTH_URL, the URL that set it.
                        CookieManager.getInstance().setCookie(url, cookie);
                    }
                }
            }

            // Parsed inside the try so the stream is still open; finally closes it only after
            // parsing.
            return httpClient.gson.fromJson(new InputStreamReader(responseStream), LoginOAuthResult.class);
        } catch (IOException e) {
            connection.disconnect();
            // An IOException from writing the body or opening the response is reported with the
            // server's status code and message instead.
            throw new HttpResponseException(connection.getResponseCode(), connection.getResponseMessage());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // IGNORE
                }
            }
            // Runs on every path, so the connection is released even after the catch already
            // disconnected.
            connection.disconnect();
        }
    }
}
