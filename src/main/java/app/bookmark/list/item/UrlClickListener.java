/*
 * This row click handler opens a bookmark URL in the in-app web view activity. Before starting it,
 * it asks the host activity, as an ItemListener, to remove two animation sources, refreshes the
 * current tab's list, and sends an analytics event.
 */
package app.bookmark.list.item;

import android.content.Intent;
import android.view.View;

import app.navigation.animation.AnimationSequencer;
import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;
import app.viewer.callback.ItemListener;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class UrlClickListener implements View.OnClickListener
{
	/**
	 * The holder is kept for its fragment, which supplies the activity and the parent fragment at
	 * click time.
	 */
	public final BookmarkViewHolder holder;
	public final String url;

	public UrlClickListener(BookmarkViewHolder holder, String url)
	{
		this.holder = holder;
		this.url = url;
	}

	/**
	 * The host activity must implement ItemListener, and the fragment's parent must be a
	 * app.bookmark.list.dialog.BookmarkListFragment, or the casts fail.
	 */
	@Override
	public void onClick(View view)
	{
		((ItemListener) holder.fragment.getActivity()).remove(AnimationSequencer.Source.MainActivity);
		// リストを更新
		BookmarkListFragment currentTabFragment = ((app.bookmark.list.dialog.BookmarkListFragment) holder.fragment
				.getParentFragment()).getCurrentTabFragment();
		// getCurrentTabFragment may return null, in which case no refresh happens. The flag here
		// is true, unlike the false passed when an image detail opens.
		if (currentTabFragment != null)
		{
			currentTabFragment.refreshAdapter(true);
		}
		((ItemListener) holder.fragment.getActivity()).remove(AnimationSequencer.Source.BookmarkMain);
		// GA
		App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_ITEM_CLICK);
		Intent intent = WelsalioWebViewFacadeActivity
				.createIntent(holder.fragment.getActivity(), url);
		holder.fragment.startActivity(intent);
	}
}
