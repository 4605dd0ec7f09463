/*
 * Click handler that finishes the activity, whatever the page or history state.
 */
package app.ad.client.shared.browser;

import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class CloseButtonClickListener implements View.OnClickListener {

    public final YJAdSdkBrowserActivity activity;

    public CloseButtonClickListener(YJAdSdkBrowserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
