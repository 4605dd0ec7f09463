/*
 * Touch handler that shows bitmap r on the activity's e_3 view while it is pressed and bitmap q
 * after release.
 */
package app.ad.client.shared.browser;

import android.view.MotionEvent;
import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ImageFeedbackTouchListener implements View.OnTouchListener {

	public final YJAdSdkBrowserActivity activity;

	public ImageFeedbackTouchListener(YJAdSdkBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.activity.e_3.setImageBitmap(this.activity.r);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.activity.e_3.setImageBitmap(this.activity.q);
		} else {
			return false;
		}
		// Returning false for every action leaves the event unconsumed, so the view's own handling
		// of the touch still happens.
		return false;

	}
}
