package app.bookmark.imagepreview;

import widget.refresh.pull.list.RefreshableView;

public class SetModeRunnable implements Runnable{
	public final RefreshableView.DisplayMode mode;
	public final AbstractBookmarkListFragment owner;

	public SetModeRunnable(AbstractBookmarkListFragment owner, RefreshableView.DisplayMode mode) {
		this.owner = owner;
		this.mode = mode;
	}

	@Override
    public void run() {
		// Sets the pull-to-refresh mode; posted as a runnable so it runs later, on the thread that
		// runs it.
		this.owner.pullToRefreshList.setMode(this.mode);
	}
}
