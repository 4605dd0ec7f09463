/*
 * Sends JSON requests for bookmark and tag endpoints through Apache HttpClient and turns each
 * reply body into a Response. get and post add common headers and an Api-Token header, then call
 * execute, which runs executeRequest with the 401 retry on. executeRequest adds version cookies,
 * refreshes the session timestamp, sends the request, reads and un-gzips the body, stores any
 * apiToken it finds and parses the result fields. The token comes from the preference repository
 * or from fetchApiToken, which forces a new login on a 401 error. Endpoint methods build their
 * query strings with addParam and buildUrl, and checked exceptions leave through sneakyThrow
 * unchecked.
 */
package app.api.bookmarktag;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.bookmark.util.BookmarkUtils;

import exception.RequestException;

import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.settings.login.ForcedLoginActivity;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkTagApi {
  // connection and socket timeout in milliseconds
  private static final int HTTP_CLIENT_CONNECTION_TIMEOUT = 5000;

  /**
   * Holds one reply's raw JSON plus the fields executeRequest pulls out of it; any of them may be
   * null when the body lacked that key.
   */
  public static class Response implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * 受け取ったAPIのレスポンスデータ.
     */
    public final JSONObject originalData;

    /**
     * APIの戻り値（ { result : DATA } のDATA）.
     */
    public final JSONObject result;

    public final String resultCode;
    public final String errorCode;
    public final String resultMessage;
    public final String errorMessage;

    public Response(JSONObject originalData, JSONObject result, String resultCode,
        String resultMessage, JSONObject error, String errorCode, String errorMessage) {
      this.originalData = originalData;
      this.result = result;
      this.resultCode = resultCode;
      this.resultMessage = resultMessage;
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }

    /**
     * 何かトラブルがない限り常に取得できるステータスコード系のフィールド.
     */
    public String getResultCode() {
      // A missing resultCode is reported as "2147483647", the decimal form of Integer.MAX_VALUE,
      // so callers always get a non-null string to compare.
      return resultCode == null ? String.valueOf(Integer.MAX_VALUE) : resultCode;
    }

    @Override
    public String toString() {
      return StringUtils.builder("Response [resultCode=").append(resultCode)
          .append(", resultMessage=").append(resultMessage).append(", errorCode=").append(errorCode)
          .append(", errorMessage=").append(errorMessage).append(", originalData=")
          .append(originalData).append("]").toString();
    }
  }


  /**
   * Decompresses a gzip body lazily: the wrapped entity is only read when getContent is called,
   * and the decoder is kept in decodedStream so executeRequest can close it after reading.
   */
  public static class GzipEntity extends HttpEntityWrapper {
    public InputStream decodedStream;

    public GzipEntity(final HttpEntity originalEntity) {
      super(originalEntity);
    }

    @Override
    public InputStream getContent() throws IOException {
      InputStream gzip = wrappedEntity.getContent();
      if (null != decodedStream) {
        BookmarkTagApi.getTag();
        String message = "input stream may not be closed. " + decodedStream;
      }
      // Each call builds a new decoder over a fresh getContent of the wrapped entity and replaces
      // the one stored before.
      decodedStream = new GZIPInputStream(gzip);
      return decodedStream;
    }

    @Override
    public long getContentLength() {
      // -1 means the length is unknown, because the Content-Length header counts compressed bytes,
      // not the bytes this entity returns.
      return -1;
    }
  }


  /**
   * A new instance is added to each client, and it keeps the entity it installed in gzipEntity so
   * the finally block in executeRequest can find and close the decoded stream.
   */
  public class GzipResponseInterceptor implements HttpResponseInterceptor {
    public GzipEntity gzipEntity;

    @Override
    public void process(HttpResponse response, HttpContext context) {
      final HttpEntity entity = response.getEntity();
      // With no Content-Encoding header the entity is left as it is and is read as plain text.
      Header ceheader = entity.getContentEncoding();
      if (ceheader != null) {
        HeaderElement[] codecs = ceheader.getElements();
        for (int i = 0; i < codecs.length; i++) {
          // The encoding name is matched case-insensitively, and the first gzip element swaps the
          // entity and stops the scan.
          if (codecs[i].getName().equalsIgnoreCase("gzip")) {
            gzipEntity = new GzipEntity(entity);
            response.setEntity(gzipEntity);
            return;
          }
        }
      }
    }
  }

  public static String getTag() {
    return "b";
  }

  /**
   * Returns the stored token if it is non-empty; otherwise it asks the server. It returns null
   * when the reply has no apiToken, because the JSONException is swallowed. A 401 during the fetch
   * leaves this method as a RequestException.
   */
  public final String getApiToken(Context context) {
    // まず先に PreferenceRepository#apiToken 経由でtokenを探しに行く
    String repoToken = App.getPreferenceRepository().getApiToken();
    if (BookmarkUtils.isNotEmpty(repoToken)) {
      return repoToken;
    } else {
      try {
        Response response = fetchApiToken(context);
        return response.originalData.getString("apiToken");
      } catch (JSONException ignored) {
      }
    }
    return null;
  }

  public Response fetchApiToken(Context context) {
    // The URL is the API endpoint with the token path resource appended.
    final String apiUrl = App.getApiEndpoint() + context.getString(R.string.api_api_token);
    HttpGet get = new HttpGet(apiUrl);
    setCommonHeaders(get);

    // Passing is401 false keeps the token fetch out of the retry branch, since that branch calls
    // fetchApiToken again. No Api-Token header is sent here.
    Response response = executeRequest(context, get, false, HTTP_CLIENT_CONNECTION_TIMEOUT,
        HTTP_CLIENT_CONNECTION_TIMEOUT, false);
    // errorCode is the code field of the body's error object, so this test checks the JSON reply,
    // not the HTTP status line.
    if ("401".equals(response.errorCode)) {
      // logged in but the token was refused: clear the session and force a new login
      if (App.getInstance().isLoggedIn()) {
        App.getInstance();
        App.clearSession();
        Intent i = new Intent(context, ForcedLoginActivity.class);
        // NEW_TASK lets the login screen start from a context that may not be an activity, and
        // CLEAR_TASK removes the back stack so the user cannot go back to the screens shown
        // before.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent =
            PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_IMMUTABLE);
        try {
          contentIntent.send();
        } catch (PendingIntent.CanceledException ignored) {
        }
      }
      // The exception is thrown whether or not a session was cleared; getSnsConnections catches
      // exactly this type and keeps its default reply.
      throw sneakyThrow(new RequestException());
    }
    return response;
  }


  /**
   * Each call creates its own client, interceptors and cookie store, so nothing is shared between
   * calls except App state and the stored token. forceGetApiToken is only passed on to the retry.
   */
  public final Response executeRequest(Context context, HttpRequestBase requestBase,
      boolean forceGetApiToken, int connectionTimeout, int socketTimeout, boolean is401) {
    try {
      DefaultHttpClient client = new DefaultHttpClient();
      RequestInterceptor reqInterceptor = new RequestInterceptor(this);
      client.addRequestInterceptor(reqInterceptor);
      GzipResponseInterceptor respInterceptor = new GzipResponseInterceptor();
      client.addResponseInterceptor(respInterceptor);
      requestBase.setHeader("Accept", "application/json");
      // タイムアウトを指定する パラメータの取得
      HttpParams httpParameters = client.getParams();

      // Both timeouts are in milliseconds. In HttpClient a value of 0 means no timeout.
      HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
      HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
      BasicCookieStore cookies = new BasicCookieStore();
      // version
      String domain = context.getString(R.string.setting_welsalio_cookie_domain);
      String version_name = context.getString(R.string.setting_x_welsalio_app_ver_key);
      String version = context.getString(R.string.setting_x_welsalio_app_ver_val);
      String version_server_name = context.getString(R.string.setting_x_welsalio_server_ver_key);
      String version_server = context.getString(R.string.setting_x_welsalio_server_ver_val);
      ArrayList<BasicClientCookie> new_cookies = new ArrayList<BasicClientCookie>();
      BasicClientCookie cookie_version = new BasicClientCookie(version_name, version);
      cookie_version.setDomain(domain);
      new_cookies.add(cookie_version);

      BasicClientCookie cookie_version_server =
          new BasicClientCookie(version_server_name, version_server);
      cookie_version_server.setDomain(domain);
      new_cookies.add(cookie_version_server);
      // Each version pair is sent twice: as a request header named by its key and as a cookie for
      // the configured domain.
      for (BasicClientCookie ckie : new_cookies) {
        requestBase.setHeader(ckie.getName(), ckie.getValue()); // headerにcookieを付け加え
        cookies.addCookie(ckie);
      }
      boolean validateSessionAfter;
      Calendar cal = App.getInstance().calendar;
      if (cal != null) {
        // The cutoff is ten days before now. For example, a session time stored 3 days ago is not
        // before the cutoff, so validateSessionAfter is true and nothing is refreshed. One stored
        // 12 days ago is before the cutoff, so it is false.
        Calendar tenDaysCalendar = Calendar.getInstance();
        tenDaysCalendar.add(Calendar.DATE, -10);
        validateSessionAfter = !tenDaysCalendar.after(cal);
      } else {
        validateSessionAfter = false;
      }


      // When no session time is stored or it is older than ten days, isLoggedIn is called and the
      // time is reset to now. Any failure is ignored so the request still goes out.
      if (!validateSessionAfter) {
        try {
          App.getInstance().isLoggedIn();
          // session情報を更新する
          App.getInstance().calendar = Calendar.getInstance();
        } catch (Exception ignored) {
        }
      }
      // The app's own cookies join the same store after the version cookies.
      App.getInstance().addCookiesToStore(cookies);
      HttpContext localContext = new BasicHttpContext();
      // The store is bound through a per-request context, so this request sends only the cookies
      // gathered above.
      localContext.setAttribute(ClientContext.COOKIE_STORE, cookies);
      HttpResponse response = client.execute(requestBase, localContext); // リクエスト実行

      JSONObject data = null;
      InputStream is = null;
      try {
        is = response.getEntity().getContent();

        // Lines are joined without their line breaks, which a JSON document can lose without
        // changing its meaning. The reader uses the platform's default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
          total.append(line);
        }
        final String body = total.toString();

        // An empty body becomes an empty JSONObject; a body that is not JSON throws JSONException,
        // which is rethrown unchecked below.
        data = BookmarkUtils.isNotEmpty(body) ? new JSONObject(body) : new JSONObject();
      } finally {
        // Order of release: the entity is consumed first, then the gzip decoder stored by the
        // interceptor is closed, then the stream read above.
        response.getEntity().consumeContent();
        for (int i = 0, count = client.getResponseInterceptorCount(); i < count; i++) {
          HttpResponseInterceptor interceptor = client.getResponseInterceptor(i);
          if (interceptor instanceof GzipResponseInterceptor) {
            GzipEntity entity = ((GzipResponseInterceptor) interceptor).gzipEntity;
            if (null != entity) {
              try {
                InputStream decodedStream = entity.decodedStream;
                if (null != decodedStream) {
                  decodedStream.close();
                }
              } catch (IOException ignored) {
              }
            }
          }
        }
        if (null != is) {
          is.close();
        }
      }

      // Each field stays null when its key is absent.
      String apiToken = null;
      String resultCode = null;
      String errorCode = null, errorMessage = null;
      JSONObject error = null;
      JSONObject result = null;
      String resultMessage = null;
      try {
        // A non-empty apiToken in any response is saved to the preference repository, which makes
        // later getApiToken calls skip the fetch.
        apiToken = data.has("apiToken") ? data.getString("apiToken") : null;
        if (BookmarkUtils.isNotEmpty(apiToken)) {
          App.getPreferenceRepository().setApiToken(apiToken);
        }
        resultCode = data.optString("resultCode", null);
        resultMessage = data.optString("resultMessage", null);
        // If error is present but is not an object, getJSONObject throws. The catch then leaves
        // errorCode, errorMessage and result null.
        error = data.has("error") ? data.getJSONObject("error") : null;
        if (null != error) {
          errorCode = error.optString("code", null);
          errorMessage = error.optString("msg", null);
        }
        // optJSONObject gives null when result is missing or is not an object.
        result = data.optJSONObject("result");
      } catch (JSONException ignored) {
      }

      // with status 401, fetch a new token and retry once
      if (is401) {
        // When the body's statusCode is "401", a token is fetched and the request is sent again
        // with is401 false, so the retry happens at most once per call.
        if (data.has("statusCode") && data.getString("statusCode").equals("401")) {
          // token auth error!!
          fetchApiToken(context);
          // The retry carries the token just fetched in place of the refused one.
          requestBase.setHeader("Api-Token", getApiToken(context));
          return executeRequest(context, requestBase, forceGetApiToken, connectionTimeout,
              socketTimeout, false);
        }
      }
      Response apiResponse = new Response(data, result,
          resultCode, resultMessage, error, errorCode, errorMessage);
      return apiResponse;
    } catch (IOException | JSONException e) {
      throw sneakyThrow(e);
    }
  }

  public final void setCommonHeaders(HttpRequestBase request) {
    // Content-Type application/json is set on every request, GET included.
    request.setHeader("User-Agent", App.getUserAgent());
    request.setHeader("Content-Type", "application/json");
  }

  public final Response execute(Context context, HttpRequestBase request, int connectionTimeout,
      int socketTimeout) {
    // Public requests always run with the one-time 401 retry enabled and forceGetApiToken false.
    return executeRequest(context, request, false, connectionTimeout, socketTimeout, true);
  }

  public final Response get(Context context, String url) {
    HttpGet request = new HttpGet(url);
    setCommonHeaders(request);
    // The token is looked up before sending, which may cost an extra request to fetch it.
    request.setHeader("Api-Token", getApiToken(context));
    return execute(context, request, HTTP_CLIENT_CONNECTION_TIMEOUT,
        HTTP_CLIENT_CONNECTION_TIMEOUT);
  }

  public final Response post(Context context, String url, JSONObject body) {
    HttpPost request = new HttpPost(url);
    request.setHeader("Api-Token", getApiToken(context));
    request.getURI().toString();

    setCommonHeaders(request);
    request.setHeader("Api-Token", getApiToken(context));

    // A null body sends a POST with no entity.
    if (body != null) {
      String requestBody = body.toString();
      StringEntity entity;
      try {
        // The JSON text is encoded as UTF-8, and the entity's content type is then set to
        // application/json.
        entity = new StringEntity(requestBody, "UTF-8");
      } catch (java.nio.charset.UnsupportedCharsetException e) {
        throw sneakyThrow(e);
      }
      entity.setContentType("application/json");

      request.setEntity(entity);
    }

    return execute(context, request, HTTP_CLIENT_CONNECTION_TIMEOUT,
        HTTP_CLIENT_CONNECTION_TIMEOUT);
  }

  /**
   * Null and empty strings add nothing, so optional parameters drop out of the query. The same
   * list is returned for chaining.
   */
  public final List<NameValuePair> addParam(List<NameValuePair> baseParams, String key, String value) {
    if (value != null && BookmarkUtils.isNotEmpty(value)) {
      baseParams.add(new BasicNameValuePair(key, value));
    }
    return baseParams;
  }

  /**
   * Numbers are sent in their toString form; for example, 42L becomes "42".
   */
  public final List<NameValuePair> addParam(List<NameValuePair> baseParams, String key, Number value) {
    if (value != null) {
      baseParams.add(new BasicNameValuePair(key, value.toString()));
    }
    return baseParams;
  }

  /**
   * Parameters are URL-encoded as UTF-8. For example, ".../types" with tagId 5 gives
   * ".../types?tagId=5". A URL already ending in "?" gets no second one, and an empty list leaves
   * a bare trailing "?".
   */
  public final String buildUrl(String urlEndpoint, List<NameValuePair> params) {
    String query = URLEncodedUtils.format(params, "utf-8");
    return urlEndpoint.endsWith("?") ? StringUtils.concat(urlEndpoint, query) : StringUtils.concat(
        urlEndpoint, "?", query);
  }

  public Response getBookmarkTypes(Context context, Long tagId, String debugUserHash) {
    List<NameValuePair> params = new LinkedList<NameValuePair>();

    addParam(params, "tagId", tagId);
    addParam(params, "debugUserHash", debugUserHash);
    return get(context, buildUrl(App.getApiEndpoint()
        + context.getString(R.string.api_bm_bookmarks_types), params));
  }

  public Response getTagFeedCount(Context context, final long tagId, final long since,
      final boolean showTotal) {
    List<NameValuePair> params = new LinkedList<NameValuePair>();

    params.add(new BasicNameValuePair("tagId", String.valueOf(tagId)));
    // A negative since leaves out start, while 0 is still sent.
    if (since >= 0) {
      params.add(new BasicNameValuePair("start", String.valueOf(since)));
    }
    // The boolean is sent as "1" or "0".
    String intVal = showTotal ? "1" : "0";
    params.add(new BasicNameValuePair("hasTotal", intVal));

    return get(context, buildUrl(App.getApiEndpoint()
        + context.getString(R.string.api_bm_feeds_count), params));
  }

  /**
   * 登録されているタグを削除する.
   */
  public Response deleteBookmarkTags(Context context, List<Long> tagIds) throws JSONException {
    // Sends the ids twice: as numbers in the tagIds array of the JSON body and as a comma-joined
    // tids query value. For example, [3, 7] gives tids "3,7", encoded by buildUrl as "3%2C7". An
    // empty list sends no tids and an empty array.
    JSONObject json = new JSONObject();
    JSONArray bracketTid = new JSONArray();
    for (Long id : tagIds) {
      bracketTid.put(id.longValue());
    }
    json.put("tagIds", bracketTid);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    tagIds.toArray(new Long[0]);
    Long[] bookmarkIds = tagIds.toArray(new Long[0]);
    if (bookmarkIds != null && (bookmarkIds.length != 0)) {
      StringBuffer bids = new StringBuffer(256);
      int count = 0;
      int size = bookmarkIds.length;
      for (Long ownerId : bookmarkIds) {
        bids.append(ownerId.toString());
        // A comma follows every id but the last.
        if (count < size - 1) {
          bids.append(",");
        }
        count++;
      }
      params.add(new BasicNameValuePair("tids", bids.toString()));
    }
    return post(context,
        buildUrl(App.getApiEndpoint() + context.getString(R.string.api_bm_tags_delete), params),
        json);
  }

  /**
   * Each non-null array becomes a JSON array of strings under its own key; a null array leaves its
   * key out. Unlike deleteBookmarkTags, the ids are sent as strings.
   */
  public Response updateBookmarkTags(Context context, Long[] addIds, Long[] tagIds,
      Long[] removeIds) throws JSONException {
    JSONObject json = new JSONObject();
    if (addIds != null) {
      ArrayList<String> asl = new ArrayList<String>();
      for (Long addId : addIds) {
        asl.add(addId.toString());
      }
      JSONArray addIdsJson = new JSONArray(asl);
      json.put("bookmarkIds", addIdsJson);
    }

    if (tagIds != null) {
      ArrayList<String> asl = new ArrayList<String>();
      for (Long addId : tagIds) {
        asl.add(addId.toString());
      }
      JSONArray addIdsJson = new JSONArray(asl);
      json.put("addTagIds", addIdsJson);
    }

    if (removeIds != null) {
      ArrayList<String> asl = new ArrayList<String>();
      for (Long addId : removeIds) {
        asl.add(addId.toString());
      }
      JSONArray rmIdsJson = new JSONArray(asl);
      json.put("removeTagIds", rmIdsJson);
    }
    String body = json.toString();
    StringBuilder sb = new StringBuilder();
    sb.append(App.getApiEndpoint()).append(context.getString(R.string.api_bookmark_tag_update));

    String bids = null;
    if (!BookmarkUtils.isNullOrEmpty("bids")) {
      // For non-empty addIds the text "bids=" and the ids, each followed by a comma, are built,
      // and then the last comma is cut. For example, {1, 2} gives "bids=1,2,", which becomes
      // "bids=1,2". This text is appended straight to the URL.
      if (null != addIds && addIds.length != 0) {
        StringBuffer buffer = new StringBuffer("bids");
        buffer.append("=");
        for (Long id : addIds) {
          buffer.append(id.toString());
          buffer.append(",");
        }
        bids = buffer.substring(0, buffer.length() - 1);
      }
    }
    if (bids != null) {
      sb.append(bids);
    }
    String url = sb.toString();

    Response response = post(context, url, json);
    return response;
  }


  /**
   * Joining a one-element list with "/" returns that element, so the URL is the endpoint plus the
   * path. No common headers or Api-Token header are set before sending.
   */
  public Response getSnsConnections(Context context) throws IOException {
    String apiEndpoint= App.getApiEndpoint();
    String snsPath = context.getString(R.string.api_settings_sns_connections);
    Object[] path_params = {apiEndpoint+snsPath};
    String url = BookmarkUtils.joinObjects(Arrays.asList(path_params), "/");
    HttpGet request = new HttpGet(url);

   // This preset reply, with code 401, is returned only when execute throws RequestException.
   Response response = new Response(null,null,"401","This is not supposed to be called",null,"401","Api token error");
    try {
      response = execute(context, request, HTTP_CLIENT_CONNECTION_TIMEOUT,
          HTTP_CLIENT_CONNECTION_TIMEOUT);
    } catch (Exception e) {
      // a token error keeps the default response
      if (!(e instanceof RequestException)) {
        // Every other exception propagates unchanged, even though the method declares only
        // IOException.
        throw sneakyThrow(e);
      }
    }
    return response;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
    // clause, yet the original checked exception is what is thrown at runtime. The return type
    // lets callers write "throw sneakyThrow(e)" so the compiler sees that the path ends there.
    throw (T) thrown;
  }
}
