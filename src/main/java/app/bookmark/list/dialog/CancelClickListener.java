/*
 * On click, logs an analytics event and refreshes the list fragment of the tab the pager currently
 * shows. The pager position is mapped to a media type by the adapter, then combined with tabType
 * into the tag under which the host's child fragment manager keeps that tab's fragment.
 */
package app.bookmark.list.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class CancelClickListener implements View.OnClickListener {
    public final app.bookmark.list.dialog.BookmarkListFragment host;
    public final ViewPager pager;
    public final BookmarkPagerAdapter positionMapper;
    public final int tabType;

    public CancelClickListener(app.bookmark.list.dialog.BookmarkListFragment host, ViewPager pager, BookmarkPagerAdapter positionMapper, int tabType) {
        this.host = host;
        this.pager = pager;
        this.positionMapper = positionMapper;
        this.tabType = tabType;
    }

    @Override
    public void onClick(View v) {
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_CANCEL_CLICK);
        FragmentManager fragmentManager = host.getChildFragmentManager();
        int current = pager.getCurrentItem();
        int current_mediatype = positionMapper.getMediaTypeAt(current);
        BookmarkListFragment fragment = (BookmarkListFragment) fragmentManager.findFragmentByTag(app.bookmark.list.dialog.BookmarkListFragment.tabFragmentTag(tabType, current_mediatype));
        // There is no null check, so the tab fragment must already be added under that tag;
        // otherwise this throws NullPointerException.
        fragment.refreshAdapter(true);
    }
}
