package app.home.category;

/**
 * Applies a pull-to-refresh mode to the fragment's list when run, so the change can be posted to
 * the UI thread.
 */
public class SetModeRunnable implements Runnable
{
    public final c.d.a.a.d_2.d_3 mode;

    public final HomeListFragment fragment;

    public SetModeRunnable(HomeListFragment fragment, c.d.a.a.d_2.d_3 mode)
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
