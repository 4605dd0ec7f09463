/*
 * On every touch event on a tagged tab, scrolls the fragment's pager smoothly to the tagged index,
 * updates the selection and consumes the event. Untagged views return false, so the event goes on
 * to other handlers.
 */
package app.bookmark.lp.ui;

import android.view.MotionEvent;
import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpPagerFragment;

public class PagerTabTouchListener implements View.OnTouchListener{

    public final BookmarkLpPagerFragment fragment;

    public PagerTabTouchListener(BookmarkLpPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getTag() == null) {
            return false;
        }

        Integer tag = (Integer) v.getTag();
        fragment.pager.setCurrentItem(tag.intValue(), true);
        fragment.updatePositionSelection(tag);
        return true;
    }
}
