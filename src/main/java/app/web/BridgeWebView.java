package app.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webbridge.JsBridge;

/**
 * The web view of the in-app browsers. It assembles the page client (with its UrlRouter), the JS
 * bridge and a chrome client that hands bridge alerts to the JS bridge, and passes the page events
 * on to the hosting activity through the listener interfaces below that it implements.
 */
public class BridgeWebView extends WebView implements app.web.PageListener {

    /**
     * Page events for the site browsers.
     */
    public interface PageListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        /** A connection error. */
        void onPageError(String url);

        /** A host lookup error. */
        void onLoadFailed(String url);

        void onPageProgress(int progress);
    }

    /**
     * Page events for the browser of other sites.
     */
    public interface WebViewListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        /** A connection error. */
        void onLoadError(String url);

        /** A host lookup error. */
        void onReceivedError(String url);
    }

    public interface ProgressListener {
        /** Called while the web view is built, before the activity sets its content view. */
        void enableProgressFeature();

        void onProgressChanged(int progress);
    }

    /**
     * An activity whose star follows the page: checked state and whether the page can be
     * bookmarked at all.
     */
    public interface FavoriteListener {
        void setStarChecked(boolean favorite);

        void onFavoriteStateChanged(boolean enabled);
    }

    /**
     * Marks the site browsers of pages that are bookmarked by their URL.
     */
    public interface BookmarkListener {
    }

    /**
     * Where a tapped link leaves the current screen: to another app, or to another screen of this
     * one.
     */
    public interface NavigationListener {
        void onExternalUrl(String url);

        void onOpenUrl(String url, Intent intent);
    }

    /**
     * Bridge events of the page that open another screen.
     */
    public interface HostActivityListener {
        void openNextContent(String url);

        void openGeoUrl(String url);
    }

    /**
     * Fully qualified, since the nested BookmarkListener interface shadows the simple name. It is
     * the same object as the context and is checked below for the listener interfaces.
     */
    public final app.web.BookmarkListener activity;
    /**
     * One bridge per web view, created with it.
     */
    public final JsBridge jsBridge = new JsBridge();
    public final PageWebViewClient pageClient;

    public BridgeWebView(Context context) {
        super(context);
        // The hosting context must be an app.web.BookmarkListener; any other context throws
        // ClassCastException here.
        this.activity = (app.web.BookmarkListener) context;
        // Must stay in the constructor. A window feature can only be requested before
        // setContentView, and the activity calls that after building the web view.
        if (context instanceof ProgressListener) {
            ((ProgressListener) context).enableProgressFeature();
        }
        // The page client reports page events back to this view through app.web.PageListener.
        pageClient = PageWebViewClient.create(this);
        if (context instanceof NavigationListener) {
            // Left unset when the host takes no link events.
            pageClient.tracker.navigationListener = (NavigationListener) context;
        }
        setWebViewClient(pageClient);
        // Needed for onJsAlert, since bridge answers arrive as alerts.
        setWebChromeClient(new BridgeChromeClient());
    }

    public app.web.BookmarkListener getActivity() {
        return activity;
    }

    public JsBridge getJsBridgeExecuter() {
        return jsBridge;
    }

    @Override
    public void onPageStart(String uri) {
        // A host may implement both interfaces. Both are then called, PageListener first.
        if (activity instanceof PageListener) {
            ((PageListener) activity).onPageStarted(uri);
        }
        if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onPageStarted(uri);
        }
    }

    @Override
    public void onPageEnd(String uri) {
        if (activity instanceof PageListener) {
            ((PageListener) activity).onPageFinished(uri);
        }
        if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onPageFinished(uri);
        }
    }

    /**
     * A connection error reaches PageListener.onPageError and WebViewListener.onLoadError.
     */
    @Override
    public void onConnectError(String uri) {
        if (activity instanceof PageListener) {
            ((PageListener) activity).onPageError(uri);
        }
        if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onLoadError(uri);
        }
    }

    /**
     * A host lookup error reaches PageListener.onLoadFailed and WebViewListener.onReceivedError.
     */
    @Override
    public void onHostError(String uri) {
        if (activity instanceof PageListener) {
            ((PageListener) activity).onLoadFailed(uri);
        }
        if (activity instanceof WebViewListener) {
            ((WebViewListener) activity).onReceivedError(uri);
        }
    }

    public class BridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts that carry a bridge answer are confirmed silently; any other alert gets the
            // default dialog.
            if (jsBridge.dispatchResult(url, message)) {
                // Confirming releases the page script waiting on the alert. Returning true keeps
                // the default dialog from showing.
                result.confirm();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (activity instanceof PageListener) {
                ((PageListener) activity).onPageProgress(newProgress);
            }
            if (activity instanceof ProgressListener) {
                ((ProgressListener) activity).onProgressChanged(newProgress);
            }
            // The default handling still runs after the listeners.
            super.onProgressChanged(view, newProgress);
        }
    }
}
