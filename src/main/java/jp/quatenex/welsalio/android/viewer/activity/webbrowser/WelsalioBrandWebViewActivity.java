/*
 * Opens the page named by the url extra from createIntent in the shared web view base activity;
 * the web view stays attached, and onCreate adds nothing to the base behaviour.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.welsalio.fetch.WebViewActivityBase;

public class WelsalioBrandWebViewActivity extends WebViewActivityBase {
    public static Intent createIntent(Context context, String url){
    	Intent i = new Intent(context, WelsalioBrandWebViewActivity.class);
    	i.putExtra("url", url);
    	return i;
    }

    @Override
    public boolean shouldDetachWebView() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
