/*
 * Shows or hides the activity's footer on each layout pass, depending on how much of the root
 * view's height lies below the visible window frame.
 */
package app.alvalio.login;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nhn.android.alvalio.TwitterLoginWebViewActivity;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final View rootView;
	public final TwitterLoginWebViewActivity activity;
	
	public KeyboardVisibilityListener(TwitterLoginWebViewActivity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	@Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        
        int screenHeight = rootView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom; 
        
        // For example, a root height of 1920 and a visible bottom of 1100 give a gap of 820, which
        // is over the 100-pixel threshold, so the footer is hidden; a gap of 100 or less shows it.
        if(keypadHeight > 100) { 
            activity.footerLayout.setVisibility(View.GONE);
        } else { 
            activity.footerLayout.setVisibility(View.VISIBLE);
        } 
    }
}
