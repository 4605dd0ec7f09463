/*
 * Caches the platform's default WebView user agent and builds an SDK-tagged variant from it.
 */
package app.ad.client.shared.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

public class UserAgentHelper {

    public static String userAgent = "";

    public static synchronized String buildUserAgent(String sdkVersion) {

        // Returns null until initUserAgent has stored a non-empty agent, or when sdkVersion is
        // null or empty.
        if(TextUtils.isEmpty(userAgent) || TextUtils.isEmpty(sdkVersion)) {
            return null;
        }

        String ua = userAgent + " YJAd-ANDROID/" + sdkVersion;
        return ua;
    }

    public static synchronized void initUserAgent(Context context) {
        if("".equals(userAgent)){
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
    }
}
