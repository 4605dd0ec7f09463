package app.bookmark.list.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.util.StringUtils;
import app.welsalio.config.WelsalioUrls;
import app.viewer.callback.ViewHost;
import app.webbridge.EventParser;
import app.webbridge.EventType;
import app.webbridge.JsBridge;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import welsalio.listener.WelsalioListener;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class BookmarkStartupFragment extends Fragment implements ViewHost {
    public static final String TAG = BookmarkStartupFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_LOGIN_REQUEST_CODE = "bundle.key.loginRequestCode";
    private static final String BUNDLE_KEY_RETRY_URL = "bundle.key.retryUrl";
    private static final String BUNDLE_KEY_IS_ERROR = "bundle.key.isError";

    public WebView webView;
    public JsBridge jsBridge;
    /**
     * Set on a load failure, or an SSL error on the shown URL, and cleared only by the retry
     * button. While it is true, onPageFinished leaves the error view visible, so the overlay stays
     * up after a failed page finishes.
     */
    public boolean hasError;
    public View errorView;
    public View actionBarView;

    /**
     * Request code passed to startActivityForResult when the bridge asks for login. It is read
     * from the arguments and then replaced by the saved-state value if there is one.
     */
    public int loginRequestCode;

    /**
     * URL reported by the most recent failure. It stays null until a failure occurs, and the retry
     * button loads it.
     */
    public String retryUrl;

    /**
     * Stores the request code in the arguments bundle, which the framework keeps with the
     * fragment; onCreateView reads it back from there.
     */
    public static BookmarkStartupFragment newInstance(int loginRequestCode) {
        BookmarkStartupFragment bookmarkLauncherFragment = new BookmarkStartupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_LOGIN_REQUEST_CODE, loginRequestCode);
        bookmarkLauncherFragment.setArguments(bundle);
        return bookmarkLauncherFragment;
    }

    /**
     * The host activity must implement WelsalioListener, otherwise attaching fails immediately with
     * ClassCastException. The cast reference itself is never stored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        WelsalioListener welsalioLoginListener;
        if (activity instanceof WelsalioListener)
            welsalioLoginListener = (WelsalioListener) activity;
        else {
            throw new ClassCastException("activity requires to implements WelsalioLoginListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.bookmark_startup_fragment, null);
        ViewGroup webViewRoot = (ViewGroup) rootView.findViewById(R.id.root);

        String baseURL = WelsalioUrls.WELSALIO_ROOT_URL;

        // The cookie store only collects the cookies before they are copied out. The loop below
        // passes each one to the web view's CookieManager as "name=value" for the root URL, so the
        // domain set on each cookie is not used by that copy.
        BasicCookieStore cookieStore = new BasicCookieStore();

        BasicClientCookie cookieAppVersion = new BasicClientCookie("X-Welsalio-App-Version", App.getShortVersionName());
        cookieAppVersion.setDomain(WelsalioUrls.WELSALIO_HOST);
        cookieStore.addCookie(cookieAppVersion);

        BasicClientCookie cookieServerVersion = new BasicClientCookie("X-Welsalio-Server-Version", "13.0.0");
        cookieServerVersion.setDomain(WelsalioUrls.WELSALIO_HOST);
        cookieStore.addCookie(cookieServerVersion);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookieStore.getCookies()) {
            String cookieValue = cookie.getName() + "=" + cookie.getValue();
            CookieManager.getInstance().setCookie(baseURL, cookieValue);
        }
        // Flushes the cookies set above before the first page load further down, so that request
        // can carry them.
        CookieSyncManager.getInstance().sync();

        webView = new WebView(getActivity());

        webView.setWebViewClient(new WelsalioWebViewClient());
        webView.setWebChromeClient(new AlertChromeClient());
        webView.getSettings().setUserAgentString(App.getUserAgent());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Clearing with true also drops disk-cached files, so each view creation fetches the page
        // fresh; onPause clears the cache again.
        webView.clearCache(true);

        final Bundle args = getArguments();

        actionBarView = inflater.inflate(R.layout.bookmark_startup_actionbar, null);

        jsBridge = new JsBridge();
        // The argument value comes first; a saved state overrides it. hasError and retryUrl are
        // restored only from a saved state, and a restored hasError does not itself show the error
        // view: it only stops onPageFinished from hiding it.
        loginRequestCode = args.getInt(BUNDLE_KEY_LOGIN_REQUEST_CODE);
        if (savedInstanceState != null) {
            loginRequestCode = savedInstanceState.getInt(BUNDLE_KEY_LOGIN_REQUEST_CODE);
            hasError = savedInstanceState.getBoolean(BUNDLE_KEY_IS_ERROR);
            retryUrl = savedInstanceState.getString(BUNDLE_KEY_RETRY_URL);
        }
        webViewRoot.addView(webView);

        errorView = inflater.inflate(R.layout.error_connect, null);
        View retryButton = errorView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new CustomClickListener());

        errorView.setVisibility(View.GONE);
        errorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view, so it is drawn above it and covers the page when made visible.
        webViewRoot.addView(errorView);


        // For example, appending "m/favorites" to WELSALIO_BASE_URL gives the favorites page URL,
        // which is loaded on every view creation.
        StringBuilder builder = new StringBuilder();
        String url = StringUtils.appendPath(builder, WelsalioUrls.WELSALIO_BASE_URL, "m/favorites").toString();
        webView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_LOGIN_REQUEST_CODE, loginRequestCode);
        outState.putString(BUNDLE_KEY_RETRY_URL, retryUrl);
        outState.putBoolean(BUNDLE_KEY_IS_ERROR, hasError);
    }

    @Override
    public void setArguments(final Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        webView.clearCache(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the INVISIBLE set when the login activity is started, so the page shows again on
        // return.
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class WelsalioWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Market links go to whatever app handles ACTION_VIEW for them. Returning true keeps
            // the web view from loading them even when no app exists and the exception is
            // swallowed.
            if (url.startsWith("market://")) {
                Uri marketUri = Uri.parse(url);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // 対応するアプリが無い場合は何もしない
                }
                return true;
            } else if (url.equals("jsbridge://queuehasmessage")) {
                // Registers UrlActionHandler with the bridge and runs script that alerts the
                // page's queued messages. That alert reaches the bridge through
                // AlertChromeClient.onJsAlert, and returning true keeps the signal URL itself from
                // loading.
                jsBridge.loadWithCallback(view,
                        "javascript:alert('%s' + webViewBridge.fetchQueue());",
                        new UrlActionHandler());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages that finish while no error is recorded hide the overlay; after a failure it
            // stays until retry resets hasError.
            if (!hasError) {
                errorView.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the connect-fail string, reveals the overlay and records the failing URL for
            // the retry button.
            App.getDataManager().showResource(R.string.webview_connect_fail);
            errorView.setVisibility(View.VISIBLE);
            retryUrl = failingUrl;
            hasError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled; when the page itself fails, the error view is shown with retry.
            handler.cancel();
            App.getInstance();
            // Only an error on the URL the view is showing triggers the overlay; SSL errors on
            // other URLs are cancelled without any visible sign. The null check keeps a URL-less
            // error from throwing.
            if (error.getUrl() != null && error.getUrl().equals(view.getUrl())) {
                errorView.setVisibility(View.VISIBLE);
                retryUrl = error.getUrl();
                hasError = true;
            }
        }
    }

    public class UrlActionHandler implements JsBridge.Callback {
        @Override
        public void onResult(String url, String data) {
            EventType eventType = EventParser.parseEventType(data);
            // Data that does not parse to an event type is ignored.
            if (eventType == null) {
                return;
            }

            // Dispatches on the enum ordinal, so reordering EventType constants changes behaviour.
            // Ordinal 0 hides the page and starts LoginActivity for a result with
            // loginRequestCode. Ordinal 1 opens the URL in an external browser. Any other ordinal
            // does nothing.
            switch (eventType.ordinal()) {
                case 0:
                    webView.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, loginRequestCode);
                    break;

                case 1:
                    openInBrowser(BookmarkStartupFragment.this, url);
                    break;
            }
        }
    }

    public class AlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts that the bridge handles are confirmed and kept off screen; any other alert
            // gets the default handling.
            boolean bridging = jsBridge.dispatchResult(url, message);
            if (bridging) {
                result.confirm();
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class CustomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // リトライボタン
            hasError = false;
            // Reloads the URL recorded by the last failure, after clearing the flag so the next
            // finished page hides the overlay.
            webView.loadUrl(retryUrl);
        }
    }

    /**
     * Opens the URL with a browsable VIEW intent. EXTRA_APPLICATION_ID set to this package asks
     * the browser to reuse one window for links from this app. Any exception is swallowed,
     * including a missing browser, or a null activity once the fragment is detached.
     */
    public static void openInBrowser(BookmarkStartupFragment fragment, String url) {
        try {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            openUrlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            openUrlIntent.putExtra(Browser.EXTRA_APPLICATION_ID, fragment.getActivity().getPackageName());
            fragment.startActivity(openUrlIntent);
        } catch (Exception e) {

        }
    }

    @Override
    public View getActionBarView() {
        // Returns the view inflated in onCreateView; it is null before that.
        return actionBarView;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Never consumes key events, so the host handles them all.
        return false;
    }

    @Override
    public void dismiss() {

    }
}
