/*
 * Touch handler that swaps the image on the activity's b_4 view, showing bitmap t on press and
 * bitmap s on release.
 */
package app.ad.client.shared.browser;

import android.view.MotionEvent;
import android.view.View;

import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;

public class BackButtonTouchListener implements View.OnTouchListener {

	public final YJAdSdkBrowserActivity activity;

	public BackButtonTouchListener(YJAdSdkBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.activity.b_4.setImageBitmap(this.activity.t);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.activity.b_4.setImageBitmap(this.activity.s);
		} else {
			return false;
		}
		// Returning false in every case leaves the event unconsumed, so the view still handles it
		// and its click listener still fires.
		return false;
	}
}
