/*
 * On click, moves the fragment's pager to the index stored as an Integer tag on the view and
 * updates the fragment's tab selection; views without a tag are ignored.
 */
package app.bookmark.lp.ui;

import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpPagerFragment;

public class PagerTabClickListener implements View.OnClickListener {

    public final BookmarkLpPagerFragment fragment;

    public PagerTabClickListener(BookmarkLpPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            Integer positionObj = (Integer) view.getTag();
            fragment.pager.setCurrentItem(positionObj.intValue());
            fragment.updatePositionSelection(positionObj);
        }
    }
}
