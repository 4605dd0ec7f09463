/*
 * Fills the JSON client's per-connection hook so each request carries the user agent if set, fixed
 * timeouts, a JSON Accept header, two version headers and a Cookie header. The cookie header is
 * rebuilt on every call: two version cookies for the service host, plus whatever the application
 * instance adds to the store, minus expired ones, joined as name=value pairs.
 */
package app.net.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

import app.welsalio.config.WelsalioUrls;

public class CookieHttpClient extends JsonHttpClient {

	@Override
	public void configure(URLConnection con) throws IOException {
		if (userAgent != null) {
			con.setRequestProperty("User-Agent", userAgent);
		}

		// The cast relies on openConnection, which only ever passes an HttpURLConnection here.
		final HttpURLConnection httpCon = (HttpURLConnection)con;
		httpCon.setConnectTimeout(WelsalioUrls.CONNECT_TIMEOUT_MS);
		httpCon.setReadTimeout(WelsalioUrls.READ_TIMEOUT_MS);

		httpCon.setRequestProperty("Accept", "application/json");

		httpCon.setRequestProperty("X-Welsalio-App-Version", App.getShortVersionName());
		httpCon.setRequestProperty("X-Welsalio-Server-Version", "13.0.0");

        final BasicCookieStore cookieStore = new BasicCookieStore();
        {
            final BasicClientCookie cookie = new BasicClientCookie("X-Welsalio-App-Version", App.getShortVersionName());
            cookie.setDomain(WelsalioUrls.WELSALIO_HOST);
            cookieStore.addCookie(cookie);
        }
        {
            final BasicClientCookie cookie = new BasicClientCookie("X-Welsalio-Server-Version", "13.0.0");
            cookie.setDomain(WelsalioUrls.WELSALIO_HOST);
            cookieStore.addCookie(cookie);
        }

        // Application cookies go into the same store after the two version cookies, so all of them
        // end up in the single Cookie header.
        App.getInstance().addCookiesToStore(cookieStore);
        // Expired cookies are dropped before the header is built, so they are never sent.
        cookieStore.clearExpired(Calendar.getInstance().getTime());
        StringBuilder builder = new StringBuilder();
        final List<Cookie> cookies = cookieStore.getCookies();
        // Only name and value are written, separated by "; ": cookies a=1 and b=2 give "a=1; b=2".
        // An empty store gives an empty Cookie header.
        for (Cookie cookie : cookies) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getName() + "=" + cookie.getValue());
        }
        httpCon.setRequestProperty("Cookie", builder.toString());
	}
}
