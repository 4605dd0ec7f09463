/*
 * Passes WebView load progress to the activity's window progress bar and hides the bar once
 * loading completes.
 */
package app.ad.client.shared.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ProgressWebChromeClient extends WebChromeClient {

    public final YJAdSdkBrowserActivity activity;

    public ProgressWebChromeClient(YJAdSdkBrowserActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, while the activity's progress scale runs to
        // 10000, so 45 becomes 4500.
        activity.setProgress(newProgress * 100);
        if (newProgress == 100) {
            activity.setProgressBarVisibility(false);
        }
    }
}
