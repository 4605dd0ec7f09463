/*
 * Shows the page given as the url extra in the shared web view base activity, keeping the web view
 * attached. Page progress events are ignored, and when a page finishes while the activity is
 * started, the push tutorial's launch version is marked.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.welsalio.fetch.WebViewActivityBase;
import app.push2.PushTutorialFragment;
import app.web.BridgeWebView;

public class WelsalioCuratorWebViewActivity extends WebViewActivityBase implements BridgeWebView.BookmarkListener {

    @Override
    public void onPageProgress(int newProgress) {
    }

    @Override
    public void onPageStarted(String url) {
        super.onPageFinished(url);
    }

    @Override
    public void onPageFinished(String url) {
        // markLaunchVersion runs only while isStarted is true, and only after the base has handled
        // the finished page.
        super.onPageFinished(url);
        if(isStarted){
            getSupportFragmentManager();
            getWindow().getDecorView();
            PushTutorialFragment.markLaunchVersion();
        }
    }
    
    public static Intent createIntent(Context context, String url){
        Intent i = new Intent(context, WelsalioCuratorWebViewActivity.class);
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
