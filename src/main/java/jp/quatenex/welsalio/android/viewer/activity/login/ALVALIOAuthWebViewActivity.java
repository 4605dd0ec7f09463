package jp.quatenex.welsalio.android.viewer.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.welsalio.config.WelsalioUrls;

/**
 * Web login on the URL of the extra "requstUrl". When the login pages lead back to the site, the
 * screen ends with RESULT_OK and that URL in "requstUrl", plus "isRedirect"; a page that fails to
 * load ends it with RESULT_LOGIN_ERROR.
 */
public class ALVALIOAuthWebViewActivity extends Activity {

	public static final int RESULT_LOGIN_ERROR = 101;

	public WebView webView;
	public LinearLayout rootLayout;
	public ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, or requesting the window feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The height of 5 is in pixels, not dp.
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
		progressBar.setVisibility(View.GONE);
		// A max of 100 matches the 0–100 progress that the chrome client reports.
		progressBar.setMax(100);

		webView = new WebView(this);
		// Weight 1 lets the web view take the height left under the bar.
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(progressBar);
		rootLayout.addView(webView);

		setContentView(rootLayout);

		// The caller must put the start URL under this key. The result returns the final URL under
		// the same key.
		webView.loadUrl(getIntent().getStringExtra("requstUrl"));
	}

	public class AuthWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any reported load error ends the login at once. The caller gets RESULT_LOGIN_ERROR
			// with no data.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			setResult(RESULT_LOGIN_ERROR);
			finish();
		}

		/**
		 * A site URL ends the login and goes back to the caller. A hit-test type of 0 or less means
		 * no user tap was recorded, so the navigation is reported as a redirect. Other pages load
		 * here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.matches(WelsalioUrls.WELSALIO_URL_PREFIX_PATTERN)) {
				// With no web view or no hit-test result, isRedirect is false.
				boolean isRedirect = (webView != null
						&& (webView.getHitTestResult() != null && webView.getHitTestResult().getType() <= 0));
				Intent intent = new Intent();
				intent.putExtra("requstUrl", url);
				intent.putExtra("isRedirect", isRedirect);
				setResult(RESULT_OK, intent);
				finish();
				// True keeps the site page from loading here, because the caller takes it over.
				return true;
			}
			// False lets the web view load every page outside the site itself.
			return false;
		}
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is stopped, taken out of the layout and emptied before destroy, so no load or
		// child view outlives the screen.
		if (webView != null) {
			webView.stopLoading();
			if (rootLayout != null) {
				rootLayout.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}
}
