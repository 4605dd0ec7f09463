/*
 * Sets a pull-to-refresh mode on a fragment's list when run, so the change can be posted; the
 * fragment's view must exist by then.
 */
package app.home.category;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class SetModeRunnable implements Runnable
{
    public final PullToRefreshBase.Mode mode;

    public final HomeListFragment fragment;

    public SetModeRunnable(HomeListFragment fragment, PullToRefreshBase.Mode mode)
    {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        fragment.pullToRefreshList.setMode(mode);
    }
}
