package testing;

import android.webkit.JsResult;
import android.webkit.WebView;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page side of a WebView, for tests of the in-app browsers (add it with
 * {@code @Config(shadows = WebPage.class)}): Robolectric's WebView runs no page, and takes a
 * "javascript:" URL for the page's own URL. Here a script runs in the page as on a device: it is
 * kept in {@link #scripts} and leaves the page's URL alone. The static helpers play what the page
 * and the engine do: a page load's callbacks, the page's alert answering a script, a link the
 * page follows.
 */
@Implements(WebView.class)
public class WebPage extends ShadowWebView {

    /** The scripts run in the page, in order. */
    public final List<String> scripts = new ArrayList<>();

    /** The pages loaded, in order. */
    public final List<String> pages = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // A null URL is not a script; it is recorded as a page and passed on.
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        pages.add(url);
        super.loadUrl(url);
    }

    public static WebPage of(WebView view) {
        // The cast holds only when WebPage is the shadow configured for WebView in the test.
        return (WebPage) Shadows.shadowOf(view);
    }

    /** The engine loads the view's current URL: the page starts, then finishes. */
    public static void load(WebView view) {
        // Scripts never reach the superclass, so this is the last page loaded, not a script.
        String url = view.getUrl();
        // Started comes before finished, as the engine reports them; no favicon is given.
        of(view).getWebViewClient().onPageStarted(view, url, null);
        of(view).getWebViewClient().onPageFinished(view, url);
    }

    /** The page answers the last script that asked it, through alert('<key>' + value). */
    public static void answer(WebView view, String value) {
        List<String> scripts = of(view).scripts;
        // Only the most recent script is answered, whatever it asked.
        String script = scripts.get(scripts.size() - 1);
        int start = script.indexOf("alert('") + "alert('".length();
        String key = script.substring(start, script.indexOf('\'', start));
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        of(view).getWebChromeClient().onJsAlert(view, view.getUrl(), key + value, result);
    }

    /** The page follows a link (or sends the bridge's signal); true when the app kept it. */
    public static boolean follow(WebView view, String url) {
        // The client's own answer is returned unchanged: true means the app handled the URL
        // itself.
        return of(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }
}
