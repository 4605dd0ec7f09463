/*
 * Opens a tag selection screen for the bookmarks in the shown tab. On click it looks up the tab's
 * list fragment in the owning fragment's child fragment manager, using a tag built from a page
 * index and the current page's media type. It then asks that fragment for its BookmarkTags items
 * and starts TagListActivity for a result when there is at least one item; otherwise it shows a
 * long toast.
 */
package app.bookmark.list.dialog;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import app.bookmark.tag.list.BookmarkTags;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

/**
 * タグクリックリスナー
 */
public class TagClickListener implements View.OnClickListener {

    public final BookmarkListFragment fragment;

    public final ViewPager viewPager;

    public final BookmarkPagerAdapter tabAdapter;

    public final int pageIndex;

    /**
     * コンストラクタ
     *
     * @param gridFragment BookmarkListFragment
     * @param viewPager ビューページャ
     * @param tabAdapter BookmarkPagerAdapter
     */
    public TagClickListener(BookmarkListFragment gridFragment, ViewPager viewPager, BookmarkPagerAdapter tabAdapter, int index) {
        this.fragment = gridFragment;
        this.viewPager = viewPager;
        this.tabAdapter = tabAdapter;
        this.pageIndex = index;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        final FragmentManager childFragMan = fragment.getChildFragmentManager();

        final int pageIndex = viewPager.getCurrentItem();
        // The media type comes from the page that the pager currently shows.
        final int mediaType = tabAdapter.getMediaTypeAt(pageIndex);

        final String tag = BookmarkListFragment.tabFragmentTag(this.pageIndex, mediaType);
        // findFragmentByTag returns null when no fragment has this tag; the call on tabFragment
        // below then throws NullPointerException, which the catch turns into a silent return.
        final app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment tabFragment = (app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment) childFragMan.findFragmentByTag(tag);

        BookmarkTags[] items;

        // Any RuntimeException while building the items, including a missing fragment, ends the
        // click with no analytics event and no toast.
        try {
            items = tabFragment.buildListItems();
        } catch (RuntimeException e) {
            // 取得に失敗した場合は何もしない
            return;
        }

        if (items != null && items.length > 0) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_BOOKMARKTAG_CLICK);

            // ブックマークタグのリストを選択して表示するアクティビティを呼び出す
            final Intent intent = TagListActivity.createIntent(fragment.getActivity(), items);
            // The result is delivered to this fragment's onActivityResult with request code 10112.
            fragment.startActivityForResult(intent, 10112);
        } else {
            // Reached when items is null or has no elements.
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.bookmark_list_no_selections_error), Toast.LENGTH_LONG).show();
        }


    }
}
