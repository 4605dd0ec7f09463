/*
 * Runs JavaScript in a WebView and routes the answers back to Java callbacks. loadWithCallback
 * registers a callback under a fresh key. dispatchResult later splits a returned string into key
 * and payload and calls the matching callback with the payload.
 */
package app.webbridge;

import android.webkit.WebView;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    public final Map<String, Callback> callbacks = new HashMap();
    /**
     * Appended to every key, so two loads with the same callback object still get distinct keys.
     */
    public long callbackCounter;

    public interface Callback {
        void onResult(String str, String str2);
    }

    public void injectAdData(WebView webView, String adDataJson, Callback callback) {
        // The script text is passed to String.format with the callback key as argument, so any
        // literal percent sign in adDataJson is doubled so it is not taken as a format specifier.
        loadWithCallback(webView, StringUtils.concat("javascript:var yjAdsElement = document.createElement('script');yjAdsElement.type='text/javascript';yjAdsElement.setAttribute('id', 'var_yj_ads_json');yjAdsElement.innerHTML='nj.mtmsp.ad.yahooApp.setAdData(", adDataJson == null ? null : adDataJson.replace("%", "%%"), ");';document.getElementsByTagName('head')[0].appendChild(yjAdsElement);"), callback);
    }

    /**
     * Returns false without calling anything when the result is null, has no marker or names an
     * unknown key.
     */
    public boolean dispatchResult(String url, String result) {
        if (result == null) {
            return false;
        }
        // The result is "<callback key><marker><payload>"
        int start = result.indexOf("#=+qawsedrftgyHUJIKOlpvj_(p.-):");
        if (start < 0) {
            return false;
        }
        String str = result.substring(0, start);
        String str2 = result.substring(start + "#=+qawsedrftgyHUJIKOlpvj_(p.-):".length());
        Callback callback = this.callbacks.get(str);
        if (callback == null) {
            return false;
        }
        callback.onResult(url, str2);
        return true;
    }

    public final void loadWithCallback(WebView webView, String str, Callback callback) {
        if (str != null && !str.equals("")) {
            try {
                // The script is used as a String.format pattern whose single argument is the key
                // followed by the marker.
                String key = callback.hashCode() + "__" + this.callbackCounter;
                this.callbackCounter++;
                webView.loadUrl(String.format(str, new Object[]{key + "#=+qawsedrftgyHUJIKOlpvj_(p.-):"}));
                // The callback is stored only after loadUrl returns; if formatting or loading
                // throws, the exception is printed and nothing is registered.
                this.callbacks.put(key, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
