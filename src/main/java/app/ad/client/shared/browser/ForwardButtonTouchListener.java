/*
 * Touch handler for the activity's c view that shows bitmap v on press and u on release, using the
 * pair that onPageFinished last chose.
 */
package app.ad.client.shared.browser;

import android.view.MotionEvent;
import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class ForwardButtonTouchListener implements View.OnTouchListener {
	public final YJAdSdkBrowserActivity activity;

	public ForwardButtonTouchListener(YJAdSdkBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.activity.c.setImageBitmap(this.activity.v);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.activity.c.setImageBitmap(this.activity.u);
		} else {
			return false;
		}
		// Always returns false, so the touch is not consumed and the forward click listener still
		// runs.
		return false;
	}
}
