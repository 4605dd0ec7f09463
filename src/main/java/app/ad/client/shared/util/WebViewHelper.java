/*
 * Offers a configure hook for a WebView; its body is empty.
 */
package app.ad.client.shared.util;

import android.webkit.WebView;

public class WebViewHelper {

    public static synchronized void configure(WebView webView) {
        // intentionally does nothing
    }
}
