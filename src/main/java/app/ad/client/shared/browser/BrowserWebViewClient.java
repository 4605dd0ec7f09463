/*
 * Routes page loads for the browser activity and keeps its toolbar state in step with navigation.
 * URLs for which YJAdSdkBrowserActivity.a returns true stay in the view, and others are handed to
 * an external app. Page start and finish update the shared fields d, z, s, t, u and v, which the
 * button listeners read.
 */
package app.ad.client.shared.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;
import app.util.StringUtils;

public class BrowserWebViewClient extends WebViewClient {
	
	public final YJAdSdkBrowserActivity activity;
	
	/**
	 * コンストラクタ
	 *
	 * @param activity YJAdSdkBrowserActivityのインスタンス
	 */
	public BrowserWebViewClient(YJAdSdkBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (YJAdSdkBrowserActivity.a(this.activity, url)) {
			// アプリ内ブラウザ呼び出し
			return false;
		}

		// 外部ブラウザを呼び出して転送
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 対応するアプリが無い場合は何もしない
		}
		// Returning true cancels the load in the WebView, even when no app could take the intent.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A URL for which a returns false is stopped here. For any other URL, z is set so that the
		// reload/stop button acts as stop until onPageFinished clears it.
		if (YJAdSdkBrowserActivity.a(this.activity, url)) {
			this.activity.d.setImageBitmap(this.activity.o);
			this.activity.z = true;
			this.activity.setProgressBarVisibility(true);
		} else {
			view.stopLoading();
			
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Bitmap x, y;
		// When a can go back, s and t get different bitmaps, so the back button changes on press.
		// Otherwise both are h, so pressing shows no change; the forward pair u and v follows the
		// same rule with k.
		if (this.activity.a.canGoBack()) {
			x = this.activity.g;
			y = this.activity.i;
		} else {
			x = this.activity.h;
			y = this.activity.h;
		}
		this.activity.s = x;
		this.activity.t = y;
		if (this.activity.a.canGoForward()) {
			x = this.activity.j;
			y = this.activity.l;
		} else {
			x = this.activity.k;
			y = this.activity.k;
		}
		this.activity.u = x;
		this.activity.v = y;
		this.activity.b_4.setImageBitmap(this.activity.s);
		this.activity.c.setImageBitmap(this.activity.u);
		this.activity.d.setImageBitmap(this.activity.m);
		this.activity.z = false;

		this.activity.setTitle(view.getTitle());
		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();
		// only whether a cookie is present is logged, never its value
		util.StringUtils.logDebug(StringUtils.newBuilder("cookie : ").append(cookieManager.getCookie("yahoo.co.jp") != null).toString());
	}
}
