/*
 * Opens the bookmark registration screen when the add button is tapped, after sending an analytics
 * event. The parent BookmarkListFragment starts the activity, so the result comes back to that
 * fragment.
 */
package app.bookmark.list.dialog;

import android.content.Intent;
import android.view.View;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

/**
* しおり追加ボタン。
 */
public class BookmarkAddClickListener implements View.OnClickListener {
    // 親
    public final BookmarkListFragment fragment;

    public BookmarkAddClickListener(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Google Analytics集計
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_ADD_ITEM_CLICK);

        Intent intent = new Intent(fragment.getActivity(), BookmarkRegisterMainActivity.class);
        // Started from the fragment rather than its activity, so the fragment's onActivityResult
        // receives the result under request code 10113.
        fragment.startActivityForResult(intent, 10113);
    }
}
