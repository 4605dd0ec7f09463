/*
 * A LinearLayout whose top padding is set as a fraction of a height, so an animator calling
 * setFractionY can slide its content downward. Both constructors read the tab host height from
 * resources, and setFractionY falls back to it whenever the RelativeLayout params give no positive
 * fixed height.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.animator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.quatenex.welsalio.android.viewer.R;

public class SlidingLinearLayout extends LinearLayout {
    public int tabHostHeight;

    public SlidingLinearLayout(Context context) {
        super(context);

        tabHostHeight = context.
            getResources().
            getDimensionPixelSize(R.dimen.main_tab_host_height);
    }

    /**
     * this constructor is used by LayoutInflator.
     */
    public SlidingLinearLayout(Context context, AttributeSet attr) {
        super(context,attr);

        tabHostHeight = context.
            getResources().
            getDimensionPixelSize(R.dimen.main_tab_host_height);
    }

    public void setFractionY(float fraction) {
        // The parent must be a RelativeLayout, because other layout params make this cast throw
        // ClassCastException.
        RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) getLayoutParams();
        if(params != null) {
            int paddingTop;
            int height = params.height;
            // MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to tabHostHeight. For
            // example, fraction 0.5 with a height of 200 gives a padding of 100.
            if(height <= 0) {
                paddingTop = (int)(fraction * tabHostHeight);
            } else {
                paddingTop = (int)(fraction * height);
            }
            setPadding(0, paddingTop, 0, 0);
        }
    }
}
