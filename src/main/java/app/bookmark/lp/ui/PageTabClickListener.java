/*
 * On click, moves the activity's pager to the index stored as an Integer tag on the view and
 * updates the tab selection; views without a tag are ignored.
 */
package app.bookmark.lp.ui;

import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;

public class PageTabClickListener implements View.OnClickListener {
    public final BookmarkLpActivity activity;

    public PageTabClickListener(BookmarkLpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            Integer positionObj = (Integer) view.getTag();
            activity.pager.setCurrentItem(positionObj.intValue());
            activity.updatePositionSelection(positionObj);
        }
    }
}
