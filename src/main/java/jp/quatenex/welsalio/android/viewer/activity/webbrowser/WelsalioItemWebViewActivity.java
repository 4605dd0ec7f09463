/*
 * Shows the page from the url extra in the shared web view base activity, with the web view kept
 * attached. A progress indicator is shown when a page starts, and each finished page marks the
 * push tutorial's launch version while the activity is started.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.welsalio.fetch.WebViewActivityBase;
import app.push2.PushTutorialFragment;
import app.web.BridgeWebView;

public class WelsalioItemWebViewActivity extends WebViewActivityBase implements BridgeWebView.BookmarkListener {

    @Override
    public void onPageProgress(int newProgress) {
    }

    @Override
    public void onPageStarted(String url) {
    	// Progress percentages are ignored; only the start of a page turns the indicator on.
    	showProgress(true);
    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
        if(isStarted){
            getSupportFragmentManager();
            getWindow().getDecorView();
            PushTutorialFragment.markLaunchVersion();
        }
    }
    
    public static Intent createIntent(Context context, String url){
        Intent i = new Intent(context, WelsalioItemWebViewActivity.class);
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
