/*
 * Runs an OAuth 1.0a login inside a full-screen WebView and reports the outcome to the calling
 * activity through setResult before finishing. onCreate builds the signpost consumer and provider
 * and the layout, then starts RequestTokenTask, which fetches the authorization URL off the main
 * thread and loads it. CallbackWebViewClient checks each navigation. A URL starting with the
 * callback prefix has its oauth_verifier stored in a shared field, and AccessTokenTask then trades
 * the verifier for a token and secret that are returned as extras. URLs matching the app's own
 * prefix pattern end the activity with that URL, and other outside links are handed to external
 * apps.
 */
package com.nhn.android.alvalio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.welsalio.config.WelsalioUrls;
import app.alvalio.login.KeyboardVisibilityListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthException;

public class TwitterLoginWebViewActivity extends Activity implements View.OnClickListener
{
	public Context context;
	public WebView webView;
	public LinearLayout rootLayout;
	public LinearLayout footerLayout;
	public ProgressBar progressBar;
	public byte[] imageData;

	/**
	 * Both are created in onCreate and shared by the two tasks. After retrieveRequestToken the
	 * consumer holds the request token, which the later retrieveAccessToken call depends on.
	 */
	public OAuthConsumer consumer = null;
	public OAuthProvider provider = null;
	/**
	 * Written by handleCallbackUrl on the UI thread before AccessTokenTask starts. It stays null
	 * when the callback query lacks oauth_token or oauth_verifier, and null is then what the
	 * access-token call receives.
	 */
	public String oauthVerifier;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = this;
		consumer = new DefaultOAuthConsumer(WelsalioUrls.TWITTER_CONSUMER_KEY, WelsalioUrls.TWITTER_CONSUMER_SECRET);
		provider = new DefaultOAuthProvider(WelsalioUrls.TWITTER_REQUEST_TOKEN_URL, WelsalioUrls.TWITTER_ACCESS_TOKEN_URL, WelsalioUrls.TWITTER_AUTHORIZE_URL);

		// Must run before setContentView below, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The fixed hex string becomes raw bytes kept in this field, which are decoded into the
		// footer background further down.
		imageData = hexToBytes("89504e470d0a1a0a0000000d494844520000000c0000003c0806000000520f5b4a0000000473424954080808087c08648800000093494441544889e596410e80200c0407d34f79f5e4ffbfe2454d00df3024252472eeb2bb6d692940479ccd0403c47e9c97025024c373bfca43b45a1d83ba1e08975408680ee0c221e84e93f6e05b434bf27590267ce1969494cda03d4c9094de4bbd39887f0f364b9a211f105dd661cad490b375a0f924404bcadf4033765cfab8cf9634d2adcb555a3f20ffd7f8e3dab569fd00dbc449301620f2800000000049454e44ae426082");
		byte[] backgroundIMage = hexToBytes("89504e470d0a1a0a0000000d49484452000000260000002008060000007e640ab30000000473424954080808087c08648800000370494441545885ed97cd4beb4c14871fabb64d66504b5b53ad284a515044d18545f01f565444772a7e8b5f4b1515515cccee2e14d3b4a475bc0b5b69ec57d27b37efcbfd4116ed647e7966cee49c13f8a7ff893a5a8c77017d40b8fcdb055e8152c0e704f6e90c6056b9bfbb6cacdb84f2e513f263767c7cac2e2f2f55792c5c1eeb0a0a15c4a7512813d566524a7a7b7b01181d1d4d97ef69158e1aa8263ebf7e4e6eb4636180a3a3232584209148904824e8e9e9e1e5e5c5cf8a3d50151fcbb288c562f57c6ad408cc05585a5a4a472211bababa08854244a3514cd3e4f9f9b9199c07eae0e04099a68965590821d05ad3d1d1c1c8c848f58ed5a851283de64f4f4f4a4a89699a00388e836ddb8c8d8dfd0c2bd5f3f6f7f7959492818101a494944a5f518fc7e32d8f43b374e1817b7c7cac0b97c9647eae3c0cb0b7b7a7a494a452290f543299f4754603e5b1878787ba70e3e3e3e9ea49bbbbbb75a12ccbf2fbe2b404ab81bbbfbf57524a0cc300209fcf63db3613131369809d9d1d25a5c4b22ca4947c7c7c00904aa57c43f905ab81bbbbbb5342080f5c2e97e3eded0d804422e1811a1c1c0c041504ac06eef6f6560921104200502c16715d97502844381ca6582c0230343414182a28580ddcf5f5b58ac562df3b5791ebbab8aecbf0f0705b50d0388ff9d2ebeb2b854201ad75ddeb4f1404ccb35b5b5b5baaf270d77529140a140a055cf72b6b68adb9b9b969a7be026d1efecdcdcdef122384f84e0715452211e02b9de47239e6e6e60287d4cf8e79a03636369461182493490cc3c0755db4d664329974269349e772396cdb466b4d341ac5300caeaeae02ef5c2b300fd4fafa7a5da8ea043b3333937e7f7faf81bbb8b80804e7bb24adadad292104fdfdfd9ef04d4e4ed62d49e7e7e7ca344d4f95701c878585853f2a491ea8d5d555258420994c2284f84e9c5353534d8bf8d9d999324dd393881dc7219bcdb6846b14ca6ff3959515651806f1781cc33028168b68adeb4195cad76bf93fb2d96cdab66d1cc7416b4d2412c1300c4e4f4f7f86b5464d1bc5e5e565659a2695245a2a95f8fcfc647a7abad98a3d708b8b8b69dbb6c9e7f368ade9ececc4344d4e4e4e9a368a2d5bebeded6dd5d7d74777773700b3b3b36db5d6952e36140ad5f3a969ad7d9db1c3c3432584607e7e3e683e6adbc7f75b59a5a075af2d9f66df95ba3cb9bbeabe763e78ff96cf3ffd37f51b1081c17a70bcfc1a0000000049454e44ae426082");

		// A horizontal bar 5 px high, hidden until a page starts loading. The max of 100 matches
		// the 0–100 range WebChromeClient reports.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
		progressBar.setVisibility(View.GONE);
		progressBar.setMax(100);

		// webView
		webView = new WebView(context);
		// Weight 1 lets the WebView take all the height left below the progress bar.
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new CallbackWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setDownloadListener(downloadListener);

		footerLayout = new LinearLayout(context);
		// Converts 40 dp to pixels with the factor densityDpi/160, truncated by the int cast; for
		// example 480 dpi gives 3 × 40 = 120 px.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((context.getResources().getDisplayMetrics().densityDpi / 160f) * 40));
		footerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		footerLayout.setLayoutParams(layoutParam);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		BitmapDrawable drawablebackground = new BitmapDrawable(getResources(),BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		// View.setBackground only exists from API 16, so any failure is printed and layout setup
		// continues.
		try {
			footerLayout.setBackground(drawablebackground);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebPage layout
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		rootLayout.addView(progressBar);
		rootLayout.addView(webView);


		setContentView(rootLayout);

		final LinearLayout layout = rootLayout;
		// The listener is called on every global layout pass of the root layout.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, layout));

		// start login
		new RequestTokenTask().execute();
	}
	
	/**
	 * Turns each pair of hex characters into one byte, and null or empty input yields null. The
	 * length is halved with truncation, so "abc" gives one byte 0xab. Values above 127 wrap in the
	 * cast ("ff" → 255 → -1), and a non-hex pair throws NumberFormatException.
	 */
	public final byte[] hexToBytes(String hexChars){
		int hexLen;
				
		if(hexChars !=null && hexChars.length() != 0)
			hexLen = hexChars.length()/2;
		else
			return null;
		
		byte[] bytes = new byte[hexLen];
		
		for(int i = 0; i < hexLen; i ++){
			bytes[i] = (byte) Integer.parseInt(hexChars.substring(i * 2, i *2 + 2), 16);
		}
				
		return bytes;
	}

	public class RequestTokenTask extends AsyncTask<Void, Void, Object>
	{
		@Override
		public void onPreExecute()
		{
		}

		@Override
		public Object doInBackground(Void... params)
		{
			try {
				// Signpost fetches a request token, stores it in the consumer, and returns the
				// provider's authorization URL carrying that token and the callback.
				String url = provider.retrieveRequestToken(consumer, WelsalioUrls.TWITTER_CALLBACK_URL);
				return url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty string marks failure, and onPostExecute treats it the same as null by
			// cancelling.
			return "";
		}

		@Override
		public void onPostExecute(Object result)
		{
			// doInBackground returns only a String here, so the cast cannot fail.
			String url = (String) result;
			if (url != null && url.length() > 0) {
				webView.loadUrl(url);
			} else {
				TwitterLoginWebViewActivity.this.setResult(RESULT_CANCELED);
				TwitterLoginWebViewActivity.this.finish();
			}
		}
	}

	public class AccessTokenTask extends AsyncTask<Void, Void, Object>
	{
		public String token;
		public String tokenSecret;

		@Override
		public void onPreExecute()
		{
		}

		@Override
		public Object doInBackground(Void... params)
		{
			try {
				// On success the consumer's token and secret are replaced with the access pair,
				// which retrieveAccessToken copies into the fields.
				retrieveAccessToken(oauthVerifier);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onPostExecute(Object result)
		{
			// doInBackground returns only a Boolean, so the unboxing below never sees null.
			Boolean isSuccess = (Boolean) result;
			Intent intent = new Intent();
			// The activity finishes on both paths, so the caller always gets a result once the
			// callback arrives.
			if (isSuccess) {
				intent.putExtra("oauth_token", token);
				intent.putExtra("oauth_token_secret", tokenSecret);

				TwitterLoginWebViewActivity.this.setResult(RESULT_OK, intent);
			} else {
				TwitterLoginWebViewActivity.this.setResult(RESULT_CANCELED);
			}
			TwitterLoginWebViewActivity.this.finish();
		}

		/**
		 * The fields must be read after the provider call, because before it the consumer still
		 * holds the request token.
		 */
		public final void retrieveAccessToken(String oauthVerifier) throws OAuthException {
			provider.retrieveAccessToken(consumer, oauthVerifier);
			token = consumer.getToken();
			tokenSecret = consumer.getTokenSecret();
		}
	}

	public class CallbackWebViewClient extends WebViewClient
	{
		/**
		 * Updated only when shouldOverrideUrlLoading loads a URL inside this WebView.
		 */
		public String lastUrl = "";

		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checking here as well as in shouldOverrideUrlLoading means a callback URL that
			// reaches either hook starts the exchange. The callback page itself never turns on the
			// progress bar.
			if (handleCallbackUrl(url)) {
				new AccessTokenTask().execute();
			} else {
				super.onPageStarted(view, url, favicon);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Branch order matters: the app's own pattern first, then the callback, then outside
			// links, and last in-view loading. A hit-test type of 0 or below (UNKNOWN_TYPE) is
			// taken to mean the navigation did not come from a tapped element.
			if (url.matches(WelsalioUrls.WELSALIO_URL_PREFIX_PATTERN)) {
				boolean isRedirect = (webView != null
						&& (webView.getHitTestResult() != null && webView.getHitTestResult().getType() <= 0));
				Intent intent = new Intent();
				intent.putExtra("requstUrl", url);
				intent.putExtra("isRedirect", isRedirect);
				TwitterLoginWebViewActivity.this.setResult(RESULT_OK, intent);
				TwitterLoginWebViewActivity.this.finish();
			} else if (handleCallbackUrl(url)) {
				new AccessTokenTask().execute();
			} else if (url.length() > 0
					&& !url.contentEquals("about:blank")
					&& !url.startsWith(WelsalioUrls.TWITTER_CALLBACK_URL)
					&& !url.startsWith(WelsalioUrls.TWITTER_OAUTH_URL)) {
				// Any non-empty URL other than about:blank, the callback or the OAuth prefix opens
				// in another app. If no app handles it, the error is printed and the page stays as
				// it is.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Reached for empty, about:blank, callback-prefixed URLs that handleCallbackUrl
				// did not accept, and OAuth-prefixed URLs.
				view.loadUrl(url);
				lastUrl = url;
			}
			// Returning true stops the WebView from loading the URL itself, so each branch above
			// is fully responsible for the navigation.
			return true;
		}
	}

	/**
	 * Returns true for every URL that starts with the callback prefix, whether or not a verifier
	 * was found. For example "CALLBACK?oauth_token=a&oauth_verifier=b" stores "b" and returns
	 * true.
	 */
	public boolean handleCallbackUrl(String url) {
		try {
			if (!url.startsWith(WelsalioUrls.TWITTER_CALLBACK_URL)) {
				return false;
			}
			URL changedUrl = new URL(url);

			// getQuery returns null when the URL has no query, and parseQuery passes that null
			// back.
			Map<String, String> query = parseQuery(changedUrl.getQuery());
			if (query != null && query.containsKey("oauth_token") && query.containsKey("oauth_verifier")) {
				oauthVerifier = query.get("oauth_verifier");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Splits on '&' and then '=' with no URL decoding, and a repeated key keeps its last value.
	 * For example, "a=1&b&c=x=y" maps a→"1" and b→"", and drops c because it splits into three
	 * parts. An empty query gives a single entry ""→"".
	 */
	public static Map<String, String> parseQuery(String rawQuery) {
		if (rawQuery == null) {
			return null;
		}
		String[] params = rawQuery.split("&");
		Map<String, String> query = new HashMap<String, String>();
		for (String param : params) {
			String[] pair = param.split("=");
			if (pair.length == 2) {
				query.put(pair[0], pair[1]);
			} else if (pair.length == 1) {
				query.put(pair[0], "");
			}
		}
		return query;
	}

	public class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress)
		{
			// newProgress is 0–100, which matches the bar's max set in onCreate.
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
			}
		}
	}

	public final DownloadListener downloadListener = new DownloadListener()
	{
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The first attempt pairs the URL with the server's MIME type so apps registered for
			// that type can claim it.
			i.setDataAndType(Uri.parse(url), mimetype);
			try {
				startActivity(i);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					// setData clears the type set earlier, so the retry matches on the URL alone,
					// and a second failure is ignored.
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
				}
			}
		}
	};



	public void onResume()
	{
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		imageData = null;
		if (webView != null) {
			// Loading is stopped and the view detached from its parent before destroy, because a
			// WebView must not stay attached to a window once destroyed.
			webView.stopLoading();
			if (rootLayout != null) {
				rootLayout.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
