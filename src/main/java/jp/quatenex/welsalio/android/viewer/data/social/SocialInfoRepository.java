/*
 * Talks to the social connection endpoints: it fetches the connection list through the secondary
 * API client, and unlinks a provider or switches its crawl flag through GET requests sent by
 * getAsGson. getAsGson opens the connection, adds the one-time token header, parses the body with
 * the client's Gson, closes the stream and the connection, and only then turns an error object
 * into an exception. A 401 error code becomes OneTimeApiTokenAuthenticationException, so callers
 * can tell a rejected token apart from other failures.
 */
package jp.quatenex.welsalio.android.viewer.data.social;

import app.util.StringUtils;

import com.google.gson.Gson;

import app.net.api.HttpResponseException;
import app.net.api.JsonHttpClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepository;
import jp.quatenex.welsalio.android.viewer.repository.apitoken.OneTimeApiTokenAuthenticationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * ソーシャル情報取得リポジトリ
 */
public class SocialInfoRepository implements WebServiceRepository {
	
	/**
	 * ソーシャル連携結果を取得
	 */
    public static SocialInfoGetResponse getSocialInfo() throws IOException {
        String endPoint = "social/connections";
        StringBuilder pathBuilder = new StringBuilder();
        final String path = StringUtils.build(pathBuilder, endPoint);
        // The request has no body; the reply is parsed straight into SocialInfoGetResponse.
        return App.getSecondaryApiClient().postJson(SocialInfoGetResponse.class, path, null);
    }
	
	/**
	 * ソーシャル連携解除
	 */
	public static SocialOAuthClearResponse clearSocialOAuth(String providerId, String apiToken)
			throws IOException, HttpResponseException, OneTimeApiTokenAuthenticationException {
		// For provider "twitter" this gives the API endpoint followed by "v1/twitter/clear".
		String endPoint = App.getApiEndpoint()+"v1/"+providerId+"/clear";
		
		SocialOAuthClearResponse socialOAuthClearResponse = (SocialOAuthClearResponse)getAsGson(endPoint, null, apiToken);
		
		return socialOAuthClearResponse;
	}
	
	/**
	 * matome記事連携のON/OFF切替
	 * @param isLock ON:true OFF:false
	 */
	public static SocialOAuthClearResponse switchSocialServiceLink(String providerId, boolean isLock, String apiToken)
			throws IOException, HttpResponseException, OneTimeApiTokenAuthenticationException {
		
		StringBuilder endPointBuilder = new StringBuilder();
		// Lock true maps to "Y" and false to "N", so "hatena" with true gives the endpoint
		// followed by "v1/hatena/crawl/Y".
		endPointBuilder.append(App.getApiEndpoint())
		               .append("v1/")
		               .append(providerId)
		               .append("/crawl/")
		               .append((isLock) ? "Y" : "N");
		
		String endPoint = endPointBuilder.toString();
		
		SocialOAuthClearResponse socialOAuthClearResponse = (SocialOAuthClearResponse) getAsGson(endPoint, null, apiToken);
		
		return socialOAuthClearResponse;
	}
	
	public static SocialOAuthClearResponse getAsGson(String endPoint, List<NameValuePair> params, String httpRequestHeaderApiToken)
			throws IOException, HttpResponseException, OneTimeApiTokenAuthenticationException {
		
		JsonHttpClient client = App.getApiClient();
		Gson gson = client.gson;

		// Params are form-encoded as UTF-8 and appended after "?": with a=1 and b=2 the url
		// becomes endPoint?a=1&b=2, while null params leave the endpoint unchanged.
		final String url = (params == null) ? endPoint
            : StringUtils.builderOf(endPoint, "?").append(URLEncodedUtils.format(params, "UTF-8")).toString();
		
		HttpURLConnection conn = client.openConnection("GET", url);

		// The token travels in the Api-Token header, not in the query string; a null token sends
		// no header.
		if (httpRequestHeaderApiToken != null) {
		    conn.setRequestProperty("Api-Token", httpRequestHeaderApiToken);
		}

		InputStream is = null;
		final SocialOAuthClearResponse response;
		try {
			try {
			    is = new BufferedInputStream(conn.getInputStream());
			    response = gson.fromJson(new InputStreamReader(is),
	                                         SocialOAuthClearResponse.class);
			} catch (IOException e) {
		          e.printStackTrace();
	              conn.disconnect();
	              // A failed read is reported as HttpResponseException built from the connection's
	              // status code and message, so callers get the HTTP status instead of the raw
	              // IOException.
	              throw new HttpResponseException(conn.getResponseCode(), conn.getResponseMessage());
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (final IOException ignore) {
	                }
	            }
	        }
		} finally {
            // The outer finally disconnects whether parsing succeeded or threw.
            conn.disconnect();
        }

		// エラー判定はストリームと接続を閉じた後に行う
		if (response == null) {
			throw new IOException("invalid response");
		}
		if (response.getError() != null) {
			// Only code 401 maps to the token exception; any other code becomes an IOException
			// carrying the server's msg, or "invalid response" when msg is null.
			if (response.getError().getCode() != 401) {
				String message = (response.getError().getMsg()!=null) ? response.getError().getMsg() : "invalid response";
				throw new IOException(message);
			} else {
				throw new OneTimeApiTokenAuthenticationException();
			}
		}
		return response;
	}
}
