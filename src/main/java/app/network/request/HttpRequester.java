/*
 * Sends HTTP requests through one of two stacks, HttpURLConnection (requestViaConnection and
 * openConnection) or the Apache DefaultHttpClient (requestViaHttpClient, executePost and
 * executeGet), and turns each outcome into an HttpResult. Both paths add the stored cookie for the
 * URL and the login token as a session cookie when AlvaLioConfig.useCookieAuth is set, and store
 * the response cookies afterwards. A synchronous request keeps its connection or client in the
 * static activeConnection or sharedClient, so only one synchronous request per stack runs at a
 * time; asynchronous requests use locals. The static cancelled flag is cleared as a request starts
 * and checked after it ends.
 */
package app.network.request;

import android.content.Context;
import android.text.TextUtils;

import util.StringUtils;

import app.alvalio.login.AlvaLioLogin;
import net.ellazo.AlvaLioConfig;
import app.network.request.HttpResult.ResultCode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequester {
    /**
     * Client of the synchronous request in flight on the Apache path, null when none; while it is
     * non-null, requestViaHttpClient answers BUSY to other synchronous calls.
     */
    public static DefaultHttpClient sharedClient = null;
    /**
     * Connection of the synchronous request in flight on the HttpURLConnection path, null when
     * none; while it is non-null, requestViaConnection answers BUSY to other synchronous calls.
     */
    public static HttpURLConnection activeConnection = null;
    /**
     * Cleared under the class lock when a request starts; if it is true once the response has been
     * handled, the request returns a CANCEL result instead of its own.
     */
    public static boolean cancelled = false;

    /**
     * Builds a fresh client whose connect, socket and connection-manager timeouts all use
     * AlvaLioConfig.timeout.
     */
    public static DefaultHttpClient createHttpClient(String userAgent) {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        HttpParams params = defaultHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, AlvaLioConfig.timeout);
        HttpConnectionParams.setSoTimeout(params, AlvaLioConfig.timeout);
        ConnManagerParams.setTimeout(params, AlvaLioConfig.timeout);
        // The user agent is stored as the http.useragent parameter, which DefaultHttpClient sends
        // as the User-Agent header.
        defaultHttpClient.getParams().setParameter("http.useragent", userAgent);
        if (AlvaLioConfig.DEBUG) {
        }
        return defaultHttpClient;
    }

    /**
     * Sends one request with HttpURLConnection and returns an HttpResult; it never throws. params1
     * is passed to openConnection as the POST form body and params2 as headers, the reverse of
     * their order in the call below.
     */
    public static HttpResult requestViaConnection(Context context, String strRequestUrl, String strUserAgent, Map<String, String> params1, Map<String, String> params2, boolean isAsyncQuery, String httpMethod) {
        HttpResult result = new HttpResult(strRequestUrl);
        HttpURLConnection connection = null;
        List<String> cookies = new ArrayList<String>();
        // Checking and setting activeConnection under the class lock keeps two synchronous callers
        // from both seeing null; the connection is opened, and a POST body written, while the lock
        // is held, but the response is read after it is released.
        synchronized (HttpRequester.class) {
            // Only synchronous calls are refused; asynchronous ones open a local connection and
            // ignore activeConnection.
            if (!isAsyncQuery && activeConnection != null) {
                result.resultCode = ResultCode.BUSY;
                result.errorDetail = "HttpURLConnection already in use.";
                return result;
            }
            if (AlvaLioConfig.DEBUG) {

            }
            if (strRequestUrl == null || strRequestUrl.length() == 0) {
                result.resultCode = ResultCode.URL_ERROR;
                result.errorDetail = "strRequestUrl is null";
                return result;
            } else {
                try {
                    if (isAsyncQuery) {
                        // A null or empty user agent is replaced by one built from the context.
                        if (strUserAgent == null || strUserAgent.length() <= 0) {
                            connection = openConnection(httpMethod, strRequestUrl, StringUtils.buildUserAgent(context), params2, params1);
                        } else {
                            connection = openConnection(httpMethod, strRequestUrl, strUserAgent, params2, params1);
                        }
                    } else {
                        if (strUserAgent == null || strUserAgent.length() <= 0) {
                            activeConnection = openConnection(httpMethod, strRequestUrl, StringUtils.buildUserAgent(context), params2, params1);
                        } else {
                            activeConnection = openConnection(httpMethod, strRequestUrl, strUserAgent, params2, params1);
                        }
                    }
                } catch (IOException e) {
                    result.resultCode = ResultCode.EXCEPTION_FAIL;
                    result.errorDetail = e.getMessage();
                    e.printStackTrace();
                    return result;
                } catch (IllegalStateException e2) {
                    result.resultCode = ResultCode.EXCEPTION_FAIL;
                    result.errorDetail = e2.getMessage();
                    e2.printStackTrace();
                    return result;
                }
                // Cleared after the connection is opened; only a cancel set from here until the
                // check below turns the result into CANCEL.
                cancelled = false;
            }
        }
        try {
            if (isAsyncQuery) {
                // getResponseCode sends the request and reads the status line; the response
                // headers then give the cookies, and applyUrlConnection fills result from the
                // connection.
                connection.getResponseCode();
                cookies = StringUtils.parseCookies(connection.getHeaderFields());
                result.applyUrlConnection(connection, cookies);
            } else {
                activeConnection.getResponseCode();
                cookies = StringUtils.parseCookies(activeConnection.getHeaderFields());
                result.applyUrlConnection(activeConnection, cookies);
            }

        }  catch (SSLPeerUnverifiedException e4) {
            result.resultCode = ResultCode.EXCEPTION_SSL_PEER_UNVERIFIED;
            result.errorDetail = "setResponseData() on request() failed: " + e4.getMessage();
            e4.printStackTrace();
        } catch (SSLProtocolException e5) {
            result.resultCode = ResultCode.EXCEPTION_SSL_PROTOCOL;
            result.errorDetail = "setResponseData() on request() failed: " + e5.getMessage();
            e5.printStackTrace();
        } catch (SSLKeyException e6) {
            result.resultCode = ResultCode.EXCEPTION_SSL_KEY;
            result.errorDetail = "setResponseData() on request() failed: " + e6.getMessage();
            e6.printStackTrace();
        } catch (SSLHandshakeException e7) {
            result.resultCode = ResultCode.EXCEPTION_SSL_HANDSHAKE;
            result.errorDetail = "setResponseData() on request() failed: " + e7.getMessage();
            e7.printStackTrace();
        } catch (SSLException e8) {
            result.resultCode = ResultCode.EXCEPTION_SSL;
            result.errorDetail = "setResponseData() on request() failed: " + e8.getMessage();
            e8.printStackTrace();
        } catch (IOException e9) {
            result.resultCode = ResultCode.CONNECTION_FAIL;
            result.errorDetail = "setResponseData() on request() failed: " + e9.getMessage();
            e9.printStackTrace();
        }
        // Every exception from the block above is caught, so the connection is always disconnected
        // here and, for a synchronous call, the slot is freed for the next one.
        if (isAsyncQuery) {
            connection.disconnect();
        } else {
            activeConnection.disconnect();
            activeConnection = null;
        }
        // The CANCEL result is a new HttpResult, so nothing read into result is returned, and the
        // response cookies are not stored.
        if (cancelled) {
            HttpResult result2 = new HttpResult(strRequestUrl);
            result2.resultCode = ResultCode.CANCEL;
            result2.errorDetail = "User cancel";
            return result2;
        }
        // Response cookies are stored for the URL; if storing is interrupted, result keeps its
        // response data but its code becomes FAIL.
        if (AlvaLioConfig.useCookieAuth) {
            try {
                StringUtils.setCookies(strRequestUrl, cookies);
            } catch (InterruptedException e3) {
                result.resultCode = ResultCode.FAIL;
                result.errorDetail = "setCookie() failed :" + e3.getMessage();
                e3.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Opens and configures a connection without sending it. For POST the form body is written
     * here, after the request headers have been set.
     */
    public static HttpURLConnection openConnection(String method, String url, String strUserAgent, Map<String, String> headers, Map<String, String> postParams) throws IOException {
        // new URL throws MalformedURLException, an IOException, for a bad url, which
        // requestViaConnection reports as EXCEPTION_FAIL.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDefaultUseCaches(false);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        conn.setRequestProperty("User-Agent", strUserAgent);
        conn.setReadTimeout(AlvaLioConfig.timeout);
        conn.setConnectTimeout(AlvaLioConfig.timeout);
        conn.setDoInput(true);
        // GET is set to input only; POST enables output below.
        if ("GET".equalsIgnoreCase(method)) {
            conn.setDoOutput(false);
        }
        String postBody = null;
        if ("POST".equalsIgnoreCase(method)) {
            conn.setDoOutput(true);
            if (postParams != null) {
                boolean firstParam = true;
                StringBuilder sb = new StringBuilder();
                // Pairs with an empty key or value are dropped and the rest are URL-encoded with
                // DEFAULT_CHARSET in the map's iteration order, so {a: "1 2", b: ""} gives the
                // body a=1+2. If every pair is dropped the body is the empty string, which is
                // still written.
                for (String paramKey : postParams.keySet()) {
                    String paramValue = postParams.get(paramKey);
                    if (!TextUtils.isEmpty(paramKey) && !TextUtils.isEmpty(paramValue)) {
                        if (firstParam) {
                            firstParam = false;
                        } else {
                            sb.append("&");
                        }
                        sb.append(URLEncoder.encode(paramKey, AlvaLioConfig.DEFAULT_CHARSET));
                        sb.append("=");
                        sb.append(URLEncoder.encode(paramValue, AlvaLioConfig.DEFAULT_CHARSET));
                    }
                }
                postBody = sb.toString();
            }
        }
        // sb2 gathers every cookie value so they go out as one Cookie header: caller values first,
        // then the stored cookie, then the token, each joined by ";".
        String encodedCookie = "";
        StringBuilder sb2 = new StringBuilder(encodedCookie);
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                String headerValue = headers.get(headerKey);
                // Non-cookie headers are set directly and replace any earlier value for that name,
                // such as User-Agent; cookie entries, in any letter case, are held back for sb2.
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue) && !headerKey.equalsIgnoreCase("cookie")) {
                    conn.setRequestProperty(headerKey, headerValue);
                    if (AlvaLioConfig.DEBUG) {

                    }
                }
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue) && headerKey.equalsIgnoreCase("cookie")) {
                    if (sb2.length() != 0) {
                        sb2.append(";");
                    }
                    sb2.append(headerValue);
                }
            }
        }
        if (AlvaLioConfig.useCookieAuth) {
            // The stored cookie for the URL is added only when the caller passed no non-empty
            // cookie entry.
            if (!containsCookieEntry(headers)) {
                String cookieFromUrl = StringUtils.getCookie(url);
                if (!TextUtils.isEmpty(cookieFromUrl)) {
                    if (sb2.length() != 0) {
                        sb2.append(";");
                    }
                    sb2.append(cookieFromUrl);
                }
            }
            boolean hasCookieHeader = false;
            // This looks for a cookie request property already on conn whose value list holds
            // exactly the session cookie name followed by "="; only when none is found is the
            // token appended.
            Map<String, List<String>> headerPropertyMap = conn.getRequestProperties();
            if (headerPropertyMap != null) {
                List<String> cookieValues = headerPropertyMap.get("cookie");
                if (cookieValues != null && !cookieValues.isEmpty()) {
                    hasCookieHeader = cookieValues.contains(AlvaLioConfig.sessionCookieName + "=");
                }
            }
            if (!hasCookieHeader) {
                // For headers {Cookie: a=1}, session cookie name S and token T, the header sent is
                // a=1;S=T.
                String cookieToken = AlvaLioLogin.getToken();
                if (!TextUtils.isEmpty(cookieToken)) {
                    if (sb2.length() != 0) {
                        sb2.append(";");
                    }
                    sb2.append(AlvaLioConfig.sessionCookieName + "=" + cookieToken);
                }
            }
        }
        // No Cookie header is set when sb2 stayed empty.
        if (sb2.length() != 0) {
            conn.setRequestProperty("Cookie", sb2.toString());
        }
        // The body is written last because getting the output stream connects, and request headers
        // can no longer be changed after that; this is also why requestViaConnection catches
        // IllegalStateException.
        if (postBody != null) {
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, AlvaLioConfig.DEFAULT_CHARSET));
            writer.write(postBody);
            writer.flush();
            writer.close();
            os.close();
        }
        return conn;
    }

    /**
     * Finds the first key equal to "cookie" ignoring case and reports whether its value is
     * non-empty; null headers, no such key or an empty value give false.
     */
    public static boolean containsCookieEntry(Map<String, String> headers) {
        String rawCookieKey = null;
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                if ("cookie".equalsIgnoreCase(headerKey)) {
                    rawCookieKey = headerKey;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(rawCookieKey)) {
            return false;
        }
        // headers is non-null here, since rawCookieKey is only set inside the null check.
        return TextUtils.isEmpty(headers.get(rawCookieKey)) ? false : true;
    }

    /**
     * Apache-client counterpart of requestViaConnection with the same BUSY, cancel and
     * cookie-storing steps, but postParams and headers are passed on in their own order. Transport
     * errors become result codes instead of exceptions.
     */
    public static HttpResult requestViaHttpClient(Context context, String strRequestUrl, String strUserAgent, Map<String, String> postParams, Map<String, String> headers, boolean isAync, String httpMethod) {
        HttpResult result = new HttpResult(strRequestUrl);
        HttpResponse response = null;
        List<String> cookies = new ArrayList<>();
        DefaultHttpClient httpClient = null;
        // A fresh client is built for every call; in synchronous mode it is published in
        // sharedClient under the lock, which is what the BUSY check relies on.
        synchronized (HttpRequester.class) {
            if (!isAync && sharedClient != null) {
                result.resultCode = ResultCode.BUSY;
                result.errorDetail = "HttpClient already in use.";
                return result;
            }
            if (AlvaLioConfig.DEBUG) {

            }
            if (strRequestUrl == null || strRequestUrl.length() == 0) {
                result.resultCode = ResultCode.URL_ERROR;
                result.errorDetail = "strRequestUrl is null";
                return result;
            }
            if (isAync) {
                if (strUserAgent == null || strUserAgent.length() <= 0) {
                    httpClient = createHttpClient(StringUtils.buildUserAgent(context));
                } else {
                    httpClient = createHttpClient(strUserAgent);
                }
            } else if (strUserAgent == null || strUserAgent.length() <= 0) {
                sharedClient = createHttpClient(StringUtils.buildUserAgent(context));
            } else {
                sharedClient = createHttpClient(strUserAgent);
            }
            cancelled = false;
        }
        try {
            // A null method means GET; a method other than GET or POST sends nothing and leaves
            // response null, so result keeps its initial state.
            if (httpMethod == null) {
                httpMethod = "GET";
            }
            if (httpMethod.equalsIgnoreCase("POST")) {
                response = executePost(httpClient, strRequestUrl, postParams, headers, isAync);
            } else if (httpMethod.equalsIgnoreCase("GET")) {
                response = executeGet(httpClient, strRequestUrl, headers, isAync);
            }
        } catch (ConnectTimeoutException e) {
            result.resultCode = ResultCode.CONNECTION_TIMEOUT;
            result.errorDetail = e.getMessage();
            e.printStackTrace();
        } catch (SSLPeerUnverifiedException e2) {
            result.resultCode = ResultCode.NO_PEER_CERTIFICATE;
            result.errorDetail = e2.getMessage();
            e2.printStackTrace();
        } catch (Exception e3) {
            result.resultCode = ResultCode.CONNECTION_FAIL;
            result.errorDetail = e3.getMessage();
            e3.printStackTrace();
        }
        // Response data is read only when a response came back; a failure while parsing its
        // cookies or applying it turns the code into FAIL.
        if (response != null) {
            try {
                cookies = StringUtils.parseResponseCookies(response);
                result.applyHttpResponse(response, cookies);
            } catch (Exception e4) {
                result.resultCode = ResultCode.FAIL;
                result.errorDetail = "setResponseData() on request() failed :" + e4.getMessage();
                e4.printStackTrace();
            }
        }
        // Shutting down the connection manager releases the client's connections; the finally
        // clears sharedClient even when shutdown throws, so later synchronous calls are not left
        // BUSY.
        try {
            if (isAync) {
                httpClient.getConnectionManager().shutdown();
            } else {
                sharedClient.getConnectionManager().shutdown();
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        } finally {
            if (!isAync) {
                sharedClient = null;
            }
        }
        // As in requestViaConnection, a cancel discards result and skips storing cookies.
        if (cancelled) {
            HttpResult result2 = new HttpResult(strRequestUrl);
            result2.resultCode = ResultCode.CANCEL;
            result2.errorDetail = "User cancel";
            return result2;
        }
        if (AlvaLioConfig.useCookieAuth) {
            try {
                StringUtils.setCookies(strRequestUrl, cookies);
            } catch (InterruptedException e6) {
                result.resultCode = ResultCode.FAIL;
                result.errorDetail = "setCookie() failed :" + e6.getMessage();
                e6.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a POST with a URL-encoded form entity from the non-empty pairs of postParams plus the
     * caller headers, adds cookies when useCookieAuth is set, and runs it. When every pair is
     * empty no entity is set, so the POST has no body.
     */
    public static HttpResponse executePost(DefaultHttpClient httpClient, String strRequestUrl, Map<String, String> postParams, Map<String, String> headers, boolean isAync) throws IOException, ClientProtocolException {

        HttpPost method = new HttpPost(strRequestUrl);
        if (postParams != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (String paramKey : postParams.keySet()) {
                if (!TextUtils.isEmpty(paramKey) && !TextUtils.isEmpty(postParams.get(paramKey))) {
                    NameValuePair pair = new BasicNameValuePair(paramKey, postParams.get(paramKey));
                    pairs.add(pair);
                }
            }
            if (pairs.size() > 0) {
                method.setEntity(new UrlEncodedFormEntity(pairs, AlvaLioConfig.DEFAULT_CHARSET));
            }
        }
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headers.get(headerKey))) {
                    // removeHeaders first drops every earlier header with this name, so each name
                    // ends with the one value from the map.
                    method.removeHeaders(headerKey);
                    method.setHeader(headerKey, headers.get(headerKey));
                    if (AlvaLioConfig.DEBUG) {
                        String headervalue = headers.get(headerKey);
                    }
                }
            }
        }
        if (AlvaLioConfig.useCookieAuth) {
            if (!containsCookieEntry(headers)) {
                String cookieFromUrl = StringUtils.getCookie(strRequestUrl);
                if (!TextUtils.isEmpty(cookieFromUrl)) {
                    // Set only when the caller gave no non-empty cookie entry, so it never
                    // overwrites a caller's Cookie header.
                    method.setHeader("Cookie", cookieFromUrl);
                }
            }
            // containsCookieHeader matches the session cookie name followed by "=" anywhere in a
            // Cookie value, so a caller cookie that already carries it keeps the token from being
            // added again.
            if (!containsCookieHeader(method.getAllHeaders())) {
                String cookieToken = AlvaLioLogin.getToken();
                if (!TextUtils.isEmpty(cookieToken)) {
                    // The token is appended to any Cookie header set above, joined by ";".
                    Header existingCookie = method.getFirstHeader("Cookie");
                    String tokenCookie = AlvaLioConfig.sessionCookieName + "=" + cookieToken;
                    method.setHeader("Cookie", existingCookie == null || TextUtils.isEmpty(existingCookie.getValue()) ? tokenCookie : existingCookie.getValue() + ";" + tokenCookie);
                }
            }
        }
        // The httpClient argument is used only for asynchronous calls; synchronous ones go through
        // sharedClient, which requestViaHttpClient sets before calling.
        return (isAync ? httpClient : sharedClient).execute(method);
    }

    /**
     * Same header and cookie handling as executePost, for a GET with no body.
     */
    public static HttpResponse executeGet(DefaultHttpClient httpClient, String strRequestUrl, Map<String, String> headers, boolean isAync) throws IOException, ClientProtocolException {
        HttpGet method = new HttpGet(strRequestUrl);
        if (headers != null) {
            for (String headerKey : headers.keySet()) {
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headers.get(headerKey))) {
                    method.removeHeaders(headerKey);
                    method.setHeader(headerKey, headers.get(headerKey));
                    if (AlvaLioConfig.DEBUG) {
                        String headervalue = headers.get(headerKey);
                    }
                }
            }
        }
        if (AlvaLioConfig.useCookieAuth) {
            if (!containsCookieEntry(headers)) {
                String cookieFromUrl = StringUtils.getCookie(strRequestUrl);
                if (!TextUtils.isEmpty(cookieFromUrl)) {
                    method.setHeader("Cookie", cookieFromUrl);
                }
            }
            if (!containsCookieHeader(method.getAllHeaders())) {
                String cookieToken = AlvaLioLogin.getToken();
                if (!TextUtils.isEmpty(cookieToken)) {
                    // With stored cookie a=1, session cookie name S and token T, the header
                    // becomes a=1;S=T.
                    Header existingCookie = method.getFirstHeader("Cookie");
                    String tokenCookie = AlvaLioConfig.sessionCookieName + "=" + cookieToken;
                    method.setHeader("Cookie", existingCookie == null || TextUtils.isEmpty(existingCookie.getValue()) ? tokenCookie : existingCookie.getValue() + ";" + tokenCookie);
                }
            }
        }
        return (isAync ? httpClient : sharedClient).execute(method);
    }

    /**
     * True when a header named "cookie" in any letter case has a non-empty value containing the
     * session cookie name followed by "="; the value a=1;S=T matches name S. A null array gives
     * false.
     */
    public static boolean containsCookieHeader(Header[] headers) {
        if (headers != null) {
            for (Header oneHeader : headers) {
                String name = oneHeader.getName();
                String value = oneHeader.getValue();
                if (name.equalsIgnoreCase("cookie") && !TextUtils.isEmpty(value) && value.contains(AlvaLioConfig.sessionCookieName + "=")) {
                    return true;
                }
            }
        }
        return false;
    }
}
