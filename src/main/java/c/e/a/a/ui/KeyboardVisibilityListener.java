/*
 * Hides a LinearLayout read from the activity while the soft keyboard seems to be open, and shows
 * it again otherwise. It checks on every global layout pass by measuring how much of the root view
 * lies below the window's visible frame.
 */
package c.e.a.a.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.nhn.android.alvalio.ui.AlvaLioInAppBrowserActivity;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AlvaLioInAppBrowserActivity activity;
    public final View rootView;

    public KeyboardVisibilityListener(AlvaLioInAppBrowserActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        // The threshold is in pixels. Example: a root height of 2000 and a frame bottom of 1200
        // leave 800 hidden, which exceeds 100, so the layout is hidden.
        final int KEYBOARD_HEIGHT_THRESHOLD = 100;

        Rect areaRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(areaRect);

        // Height of the root view below the visible frame, e.g. covered by the soft keyboard.
        int absentHeight = rootView.getRootView().getHeight() - areaRect.bottom;
        LinearLayout layout = activity.i;
        if (absentHeight > KEYBOARD_HEIGHT_THRESHOLD) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }
}
