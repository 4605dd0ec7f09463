/*
 * Click handler that steps the activity's field a back one history entry, and does nothing when a
 * reports that it cannot go back.
 */
package app.ad.client.shared.browser;

import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class BackButtonClickListener implements View.OnClickListener {

    public final YJAdSdkBrowserActivity activity;

    public BackButtonClickListener(YJAdSdkBrowserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.a.canGoBack()) {
            activity.a.goBack();
        }
    }
}
