package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.settings.ui.SocialInfoCallback;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoGetResponse;
import jp.quatenex.welsalio.android.viewer.data.social.callback.SocialInfoLoadTask;

/**
 * 外部サービスとの連携画面. Runs the service's authorisation in a web view on the API server's
 * connect page (v1/&lt;provider&gt;/connect, beside the clear and crawl paths of
 * SocialInfoRepository), with the session cookies. When the user is done (the done button or
 * back), the service's new state is loaded and handed back to SettingsSocialDetailActivity as
 * result RESULT_CONNECTED (SocialInfoCallback).
 */
public class SettingsSocialConnectActivity extends AppCompatActivity {

    public static final String TAG = SettingsSocialConnectActivity.class.getSimpleName();

    public SocialInfo socialInfo;

    public String providerId;

    public WebView webView;

    public View progress;

    public ConnectCallback connectCallback;

    public static Intent createIntent(SocialInfo socialInfo, Context context) {
        Intent intent = new Intent(context, SettingsSocialConnectActivity.class);
        // The key is the detail screen's, so both screens read the service under the same name.
        intent.putExtra(SettingsSocialDetailActivity.EXTRA_SOCIAL_INFO, socialInfo);
        return intent;
    }

    /**
     * The server page that starts the service's authorisation.
     */
    public static String getConnectUrl(String providerId) {
        // The endpoint is joined with no separator, so it must end in "/". Provider id p gives
        // endpoint + "v1/p/connect".
        return App.getApiEndpoint() + "v1/" + providerId + "/connect";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View actionBarView = getLayoutInflater().inflate(R.layout.settings_social_connect_action_bar, null);
        BookmarkUtils.setupCustomActionBar(getSupportActionBar(), actionBarView);

        setContentView(R.layout.settings_social_connect_activity);

        socialInfo = (SocialInfo) getIntent().getSerializableExtra(SettingsSocialDetailActivity.EXTRA_SOCIAL_INFO);
        // Nothing to connect without the service.
        if (socialInfo == null) {
            // Returning here leaves webView and connectCallback null. onBackPressed,
            // onSaveInstanceState and onDestroy check for that.
            finish();
            return;
        }
        providerId = socialInfo.getProviderId();

        ((TextView) actionBarView.findViewById(R.id.settings_social_connect_title))
                .setText(SettingsSocialDetailActivity.getProviderName(this, providerId));

        connectCallback = new ConnectCallback();
        // The done button lives in the action bar view, which is why that view is kept in a local.
        actionBarView.findViewById(R.id.settings_social_connect_done).setOnClickListener(connectCallback);

        progress = findViewById(R.id.settings_social_connect_progress);

        webView = (WebView) findViewById(R.id.settings_social_connect_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(App.getUserAgent());
        webView.setWebViewClient(new ConnectWebViewClient());

        // The server knows the user by the session cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookies are synced before the first loadUrl, so the very first request already
        // carries the session.
        App.getInstance().syncCookies(cookieManager);

        // A fresh start opens the connect page. After recreation, the saved page history is
        // restored instead of starting the authorisation again.
        if (savedInstanceState == null) {
            webView.loadUrl(getConnectUrl(providerId));
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Keeps the authorisation pages inside this web view and shows the spinner while they load.
     */
    public class ConnectWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this web view load every page itself, including redirects to
            // the service and back.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the connection: loads the services' state again, and SocialInfoCallback hands this
     * service's entry back and closes the screen. A failed load closes it with no result.
     */
    public class ConnectCallback implements View.OnClickListener, SocialInfoLoadTask.OnSocialInfoListener {

        public final SettingsSocialConnectActivity outer = SettingsSocialConnectActivity.this;

        public SocialInfoLoadTask loadTask;

        @Override
        public void onClick(View v) {
            finishConnect();
        }

        public void finishConnect() {
            // A load already runs, so a second tap or back press is ignored.
            if (loadTask != null) {
                return;
            }
            progress.setVisibility(View.VISIBLE);
            loadTask = new SocialInfoLoadTask(this);
            loadTask.execute();
        }

        @Override
        public void onSocialInfoLoad(SocialInfoGetResponse response) {
            loadTask = null;
            progress.setVisibility(View.GONE);
            // A response without a result counts as a failure too.
            if (response == null || response.getResult() == null) {
                App.getDataManager().showResource(R.string.error_message);
                // Closing without setResult leaves the detail screen's state unchanged.
                outer.finish();
                return;
            }
            new SocialInfoCallback(this).onSocialInfoLoad(response);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages first, then ends the connection like the done button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // connectCallback is null only when onCreate closed early; then back behaves as usual.
        if (connectCallback != null) {
            connectCallback.finishConnect();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before super.onDestroy().
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse slide on every close, including the ones in ConnectCallback.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }
}
