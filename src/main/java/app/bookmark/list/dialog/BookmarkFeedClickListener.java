/*
 * Opens the feed list for the parent fragment's current tag when tapped, after sending an
 * analytics event; the tag id and name are read from the fragment at click time and passed as
 * intent extras.
 */
package app.bookmark.list.dialog;

import android.content.Intent;
import android.view.View;

import app.navigation.arg.NavigationArg;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.FeedListActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

/**
 * フィード表示ボタン。
 */
public class BookmarkFeedClickListener implements View.OnClickListener {

	// 親
	public final BookmarkListFragment fragment;

	public BookmarkFeedClickListener(BookmarkListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_FEED_CLICK);

		Intent intent = new Intent(fragment.getActivity(), FeedListActivity.class);
		intent.putExtra(NavigationArg.TAG_ID.value, fragment.tagId);
		intent.putExtra(NavigationArg.TAG.value, fragment.tagName);
		// The result returns to the fragment under request code 10114.
		fragment.startActivityForResult(intent, 10114);
	}
}
