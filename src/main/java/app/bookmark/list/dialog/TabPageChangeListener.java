/*
 * Keeps the tab bar in step with the pager: each selected page index moves the tab bar selection
 * to the same index, then notifies the host. Indexes pass unchanged, so tab and page positions
 * must match one to one.
 */
package app.bookmark.list.dialog;

import android.support.v4.view.ViewPager;

import jp.quatenex.welsalio.android.viewer.ui.widget.scrollingtab.TabBarGallery;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public TabBarGallery tabBar;
    public BookmarkListFragment host;

    public TabPageChangeListener(BookmarkListFragment host, TabBarGallery tabBar) {
        this.host = host;
        this.tabBar = tabBar;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        tabBar.setSelection(i, true);
        host.onTabItemSelected(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
