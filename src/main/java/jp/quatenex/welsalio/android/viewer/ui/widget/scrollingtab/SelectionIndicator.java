/*
 * Shows a selected tab's image and title, finding both child views once inflation finishes.
 * Callers set skipLayoutCount just before changing those children so the layout requests the
 * changes cause are dropped instead of relaying out the view.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.scrollingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class SelectionIndicator extends RelativeLayout {

    public static final String TAG = SelectionIndicator.class.getSimpleName();

    public ImageView indicatorImage;
    public TextView indicatorText;
    public int mode;
    
    // number of upcoming layout requests to ignore
    public int skipLayoutCount = 0;
    
    public SelectionIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionIndicator(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        indicatorImage = (ImageView) findViewById(R.id.bookmark_main_page_indicator_tab_item_image);
        indicatorText = (TextView) findViewById(R.id.bookmark_main_page_indicator_tab_item_text);
    }

    @Override
    public void requestLayout() {
    	// Each dropped request uses up one count; once it reaches 0, requests pass on to
    	// RelativeLayout again.
    	if (skipLayoutCount > 0) {
    		skipLayoutCount--;
    		if (skipLayoutCount < 0) {
    			skipLayoutCount = 0;
    		}
    	} else {
    		super.requestLayout();
    	}
    }
}
