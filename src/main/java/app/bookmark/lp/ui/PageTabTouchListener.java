/*
 * On every touch event on a tagged tab, scrolls the activity's pager smoothly to the tagged index,
 * updates the selection and consumes the event. Untagged views return false, leaving the event to
 * other handlers.
 */
package app.bookmark.lp.ui;

import android.view.MotionEvent;
import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;

public class PageTabTouchListener implements View.OnTouchListener {
    public final BookmarkLpActivity activity;

    public PageTabTouchListener(BookmarkLpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getTag() == null) {
            return false;
        }

        Integer tag = (Integer) v.getTag();
        activity.pager.setCurrentItem(tag.intValue(), true);
        activity.updatePositionSelection(tag);
        return true;
    }
}
