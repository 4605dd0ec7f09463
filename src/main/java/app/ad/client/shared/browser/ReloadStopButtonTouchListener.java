/*
 * Gives press feedback on the activity's d view and picks the bitmap pair by the flag z. While z
 * is set it shows p on press and o on release; otherwise it shows n and m. These release bitmaps
 * match the ones BrowserWebViewClient and the click listener set for each state of z.
 */
package app.ad.client.shared.browser;

import android.view.MotionEvent;
import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ReloadStopButtonTouchListener implements View.OnTouchListener {

    public final YJAdSdkBrowserActivity activity;

    public ReloadStopButtonTouchListener(YJAdSdkBrowserActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.z) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.d.setImageBitmap(activity.p);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.d.setImageBitmap(activity.o);
            } else  {
                return false;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.d.setImageBitmap(activity.n);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                activity.d.setImageBitmap(activity.m);
            } else  {
                return false;
            }
        }
        // Returning false lets the click listener run after the touch and toggle z.
        return false;
    }
}
