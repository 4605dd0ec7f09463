package testing;

import android.webkit.JsResult;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the page engine that the in-page bridge needs. A javascript: URL runs in the page and
 * leaves the page's URL as it was (Robolectric's own shadow takes it for the page), every script
 * the app runs is kept in order, and the page can answer a script's alert.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    public final List<String> scripts = new ArrayList<>();
    private String pageUrl;

    public static ShadowPageWebView of(WebView view) {
        return Shadow.extract(view);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // A script is recorded and not passed on, so the shadow's page URL stays the last real
        // page.
        if (url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        pageUrl = url;
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        // Null until a page other than a script has been loaded.
        return pageUrl;
    }

    /** The last script the app ran that contains the text, or null. */
    public String lastScript(String containing) {
        // Searches from the newest script backwards.
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).contains(containing)) {
                return scripts.get(i);
            }
        }
        return null;
    }

    /** The page answers a script of the form alert('<key>' + value) with the value. */
    public void answer(WebView view, String script, String value) {
        // The key runs from after "alert('" to the next quote. For "javascript:alert('n:' + x)"
        // the key is "n:", and the alert text is "n:" followed by the value.
        int start = script.indexOf("alert('") + "alert('".length();
        String key = script.substring(start, script.indexOf('\'', start));
        // The result receiver does nothing, so whatever the app does with the JsResult has no
        // effect here.
        getWebChromeClient().onJsAlert(view, pageUrl, key + value, new JsResult(result -> { }));
    }
}
