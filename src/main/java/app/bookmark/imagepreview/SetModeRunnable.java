/*
 * Applies a stored pull-to-refresh mode to a list fragment's pullToRefreshList when run. Both the
 * fragment and the mode are fixed at construction.
 */
package app.bookmark.imagepreview;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;

public class SetModeRunnable implements Runnable{
	public final PullToRefreshBase.Mode mode;
	public final BookmarkListFragment owner;

	public SetModeRunnable(BookmarkListFragment owner, PullToRefreshBase.Mode mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
    public void run() {
		this.owner.pullToRefreshList.setMode(this.mode);
	}
}
