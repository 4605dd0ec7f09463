/*
 * Login web view that adds two behaviours to ALVALIOAuthWebViewActivity: help.viewer.example pages
 * open in a separate auth web view, and the back key finishes with RESULT_CANCELED. LoginActivity
 * treats that result as a cancel for its request code.
 */
package jp.quatenex.welsalio.android.viewer.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WelsalioLoginWebViewActivity extends ALVALIOAuthWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginWebViewClient loginWebViewClient = new LoginWebViewClient();
		webView.setWebViewClient(loginWebViewClient);
	}
	
	public class LoginWebViewClient extends ALVALIOAuthWebViewActivity.AuthWebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the login page in this view while the help page opens on top;
			// every other URL goes to the base client.
			if (url.matches("^http(s)?://help.viewer.example/.*")) {
				Intent intent = new Intent(WelsalioLoginWebViewActivity.this, ALVALIOAuthWebViewActivity.class);
				intent.putExtra("requstUrl", url);
				startActivity(intent);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Other keys return false without calling super, so they get no default handling here.
			case KeyEvent.KEYCODE_BACK: {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				return true;
			}
		}
		return false;
	}
}
