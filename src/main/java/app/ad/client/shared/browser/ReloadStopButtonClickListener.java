/*
 * Toggles one button between stop and reload based on the shared flag z. While z is set, it stops
 * loading, shows bitmap m and clears z; otherwise it reloads, shows o and sets z.
 */
package app.ad.client.shared.browser;

import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ReloadStopButtonClickListener implements View.OnClickListener {

    public final YJAdSdkBrowserActivity activity;

    public ReloadStopButtonClickListener(YJAdSdkBrowserActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.z) {
            activity.a.stopLoading();
            activity.d.setImageBitmap(activity.m);
            activity.z = false;
        } else {
            activity.a.reload();
            activity.d.setImageBitmap(activity.o);
            activity.z = true;
        }
    }
}
