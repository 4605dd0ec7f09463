/*
 * Click handler that moves the activity's field a forward one history entry, and does nothing when
 * canGoForward reports false.
 */
package app.ad.client.shared.browser;

import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ForwardButtonClickListener implements View.OnClickListener {

    public final YJAdSdkBrowserActivity activity;

    public ForwardButtonClickListener(YJAdSdkBrowserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.a.canGoForward()) {
            activity.a.goForward();
        }
    }
}
