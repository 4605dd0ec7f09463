/*
 * Shows one category's home list: a pull-to-refresh list fed from a local content provider through
 * a cursor loader, followed by a load-more footer and a web view footer. Each resume restarts the
 * loader. Its cursor goes to HomeListAdapter and starts a network page load, whose outcome returns
 * through HomeAdapterListener to switch between the list, the error view, the footer spinner and a
 * toast. The web view loads the URL from the arguments once per loading cycle: on refresh, after a
 * broadcast for this category, or after one particular configuration change. Scrolling in one
 * direction is reported to the parent activity's ItemListener.
 */
package app.home.category;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.navigation.animation.AnimationSequencer;
import app.task.top.TopPageLoadTask;
import app.ui.toast.ToastFragment;
import app.viewer.callback.ItemListener;
import app.visitpage.data.DatabaseHelper;
import app.visitpage.data.TopItemColumns;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;

public class HomeListFragment extends Fragment
{
    public static final String TAG = HomeListFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and survives view recreation; onDestroyView writes
     * the activity's changing-configuration flags and onCreateView reads and clears them.
     */
    public static int savedConfigChanges = 0;

    /**
     * Read from the arguments in onCreate; it selects the cursor rows, the network request and
     * which broadcasts this fragment answers.
     */
    public long categoryId;

    public ViewGroup rootView;

    public HomeListAdapter homeAdapter;

    // UI
    public PullToRefreshListView pullToRefreshList;

    public ListView listView;

    public View emptyView;

    public View errorView;

    public View loadMoreView;

    public View loadMoreWrapper;

    public View loadMoreProgress;

    public View loadMoreAction;

    public FrameLayout webViewDummy;

    public FrameLayout webViewFooter;

    /**
     * Kept across view recreation of the same instance and moved between footer frames, so it must
     * be detached from its old parent before each addView.
     */
    public WebView webView;

    public String webViewUrl;

    /**
     * Separate from the adapter's flag; it makes loadWebView load the URL at most once until
     * refresh or onReceivedError clears it.
     */
    public boolean loading;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active while the view is
     * destroyed and recreated; a broadcast without a categoryId extra counts as category 1.
     */
    public BroadcastReceiver loadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("jp.quatenex.welsalio.android.viewer.WEBVIEW_LOAD_ACTION"))
            {
                long loadCategoryId = intent.getLongExtra("categoryId", 1L);
                if (loadCategoryId == categoryId)
                {
                    loadWebView();
                }
            }
        }
    };

    /**
     * Loads webViewUrl only when no web load is marked in progress, so repeated broadcasts do not
     * reload the page.
     */
    public void loadWebView()
    {
        if (loading == false)
        {
            loading = true;
            webView.loadUrl(webViewUrl);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment needs arguments holding categoryId and webViewUrl; a missing categoryId key
        // reads as 0.
        final Bundle args = getArguments();

        // (1)
        // 自分が何のカテゴリーかを教えてもらう
        categoryId = args.getLong("categoryId");

        webViewUrl = args.getString("webViewUrl");

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("jp.quatenex.welsalio.android.viewer.WEBVIEW_LOAD_ACTION");
        // The receiver is registered on the activity, so the matching unregister in onDestroy must
        // also go through the activity.
        getActivity().registerReceiver(loadReceiver, iFilter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loadReceiver != null)
        {
            getActivity().unregisterReceiver(loadReceiver);
            loadReceiver = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // 設定変更の種類を保存する
        savedConfigChanges = getActivity().getChangingConfigurations();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The restart is posted 10 ms later and skipped if the fragment has been detached by then.
        // Restarting loader 1 with new callbacks rereads the category rows on every resume, which
        // in turn starts a network load. An IllegalStateException from the loader manager is
        // ignored.
        rootView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() == null)
                {
                    return;
                }

                try
                {
                    getLoaderManager().restartLoader(1, null, new CursorLoaderCallbacks());
                }
                catch (IllegalStateException e)
                {
                    // 無視する
                }
            }
        }, 10);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null)
        {
            // Web view history goes into the same bundle that onCreateView passes to restoreState.
            webView.saveState(outState);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // (1)
        // ListViewのインフレート
        rootView = (ViewGroup) inflater.inflate(R.layout.home_list, container, false);

        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
        // A pull gesture calls refresh, which forces a first-page reload and reloads the web view.
        pullToRefreshList.setOnRefreshListener(new RefreshListener());

        // (2)
        // ListViewのイベント処理設定
        listView = pullToRefreshList.getRefreshableView();

        // The list stays hidden until showList runs after a load result; the empty and error views
        // are hidden further down as well.
        listView.setVisibility(View.GONE);
        listView.setOnScrollListener(new HomeScrollListener());
        listView.setOnItemClickListener(new ItemClickListener());

        emptyView = rootView.findViewById(R.id.empty);
        errorView = rootView.findViewById(R.id.error);

        View retryButton = errorView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new RetryClickListener());

        // (3)
        // アダプタのセットアップ
        loadMoreView = inflater.inflate(R.layout.home_list_list_load_more, null);
        // The load-more footer is inflated with no parent, then added to the list below together
        // with the web view frame.
        loadMoreWrapper = loadMoreView.findViewById(R.id.wrapper);
        loadMoreProgress = loadMoreView.findViewById(R.id.load_more_progress);
        loadMoreAction = loadMoreView.findViewById(R.id.load_more_action);
        loadMoreAction.setOnClickListener(new LoadMoreClickListener());

        webViewDummy = (FrameLayout) rootView.findViewById(R.id.webview_dummy);

        // A new footer frame is made for every view, while the web view is reused; an existing one
        // is taken out of its old parent first, because a view can have only one parent.
        webViewFooter = new FrameLayout(getActivity());

        if (webView == null)
        {
            webView = new WebView(getActivity());
            webView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            ViewParent parent = webView.getParent();

            if (parent != null)
            {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeAllViews();
            }
        }

        webView.setMinimumHeight(1);
        // Every view creation installs a new client and sets JavaScript and the app's user agent
        // again.
        webView.setWebViewClient(new HomeWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(App.getUserAgent());

        webViewFooter.addView(webView);

        // Both footers are added before setAdapter, which older platform versions require, and
        // they appear in this order below the rows.
        listView.addFooterView(loadMoreView);
        listView.addFooterView(webViewFooter);
        // The scroll bar stays off until the first successful load turns it on.
        listView.setVerticalScrollBarEnabled(false);

        if (savedInstanceState != null)
        {
            webView.restoreState(savedInstanceState);
        }

        // The adapter survives view recreation together with the fragment instance, so rows and
        // load state are kept.
        if (homeAdapter == null)
        {
            homeAdapter = new HomeListAdapter(getActivity(), categoryId);
            homeAdapter.listener = new HomeAdapterListener();
        }

        listView.setAdapter(homeAdapter);

        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Load-more stays hidden until a cursor with rows arrives and hasNext is true, or a data
        // error offers a retry.
        setLoadMoreVisible(View.GONE);

        // Only when the saved flags equal exactly this value is the web view reloaded right away;
        // the flag is cleared first so a later view does not repeat it.
        if (savedConfigChanges == 0x40000000)
        {
            savedConfigChanges = 0;
            loadWebView();
        }

        return rootView;
    }

    public class HomeWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is what onReceivedError loads, so starting that page only hides the
            // view.
            if ("about:blank".equals(url))
            {
                HomeListFragment.setWebViewVisibility(HomeListFragment.this, View.GONE);
            }
            else
            {
                // For any other URL the view is posted into webViewDummy and, in a second posted
                // step, back into webViewFooter. Each step calls removeAllViews on the current
                // parent, which also removes any other children there. The visibility change below
                // runs at once, before both posted steps.
                webViewDummy.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewParent parent = webView.getParent();

                        if (parent != null)
                        {
                            ViewGroup vg = (ViewGroup) parent;
                            vg.removeAllViews();
                        }

                        webViewDummy.addView(webView);

                        webViewDummy.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ViewParent parent = webView.getParent();

                                if (parent != null)
                                {
                                    ViewGroup vg = (ViewGroup) parent;
                                    vg.removeAllViews();
                                }

                                webViewFooter.addView(webView);
                            }
                        });
                    }
                });

                HomeListFragment.setWebViewVisibility(HomeListFragment.this, View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Loading a blank page replaces the failed content, and clearing loading lets the next
            // refresh or broadcast try again.
            view.loadUrl("about:blank");
            HomeListFragment.setWebViewVisibility(HomeListFragment.this, View.GONE);
            loading = false;
        }

        /**
         * Every navigation inside the web view opens in the browser activity with an item-click
         * analytics event; returning true stops the web view from loading it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Analytics

            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeItemClicked(categoryId));

            startActivity(WelsalioWebViewFacadeActivity.createIntent(getActivity(), url));

            return true;
        }

        /**
         * The load is cancelled on the handler, not proceeded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // 読み込みは続行しない
            handler.cancel();
            App.getInstance();
            view.getUrl();
        }
    }

    /**
     * Any value other than GONE, including INVISIBLE, makes the web view VISIBLE.
     */
    public static void setWebViewVisibility(HomeListFragment fragment, int visibility)
    {
        if (visibility == View.GONE)
        {
            fragment.webView.setVisibility(View.GONE);
        }
        else
        {
            fragment.webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the broadcast that loadReceiver answers; only the fragment whose categoryId matches
     * the extra reloads its web view.
     */
    public static Intent createWebViewLoadIntent(long categoryId)
    {
        Intent intent = new Intent("jp.quatenex.welsalio.android.viewer.WEBVIEW_LOAD_ACTION");
        intent.putExtra("categoryId", categoryId);
        return intent;
    }

    /**
     * The listener is taken from the parent fragment's activity, so this fragment must be nested.
     * A failed cast is rethrown naming this fragment's activity class.
     */
    public static ItemListener getParentCallback(HomeListFragment hlf)
    {
        try
        {
            return (ItemListener) hlf.getParentFragment().getActivity();
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(hlf.getActivity().getClass().getName() + " must implement "
                    + ItemListener.class.getName());
        }
    }

    public class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
    {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // When refresh returns false no load started, so no listener callback will end the
            // pull spinner. In that case this branch sends the pull-to-refresh analytics event and
            // completes the refresh in a posted step.
            if (refresh() == true)
            {
                // NOP
            }
            else
            {
                // Pull To Refresh に対して何もしない場合はキャンセルする
                App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_HOME_PULL_TO_REFRESH);

                pullToRefreshList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pullToRefreshList.onRefreshComplete();
                    }
                });
            }
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Clicks are ignored whenever App's appStore refuses tryAcquire.
            if (!App.getInstance().appStore.tryAcquire())
            {
                return;
            }

            // The list's adapter is the footer wrapper made by addFooterView, so the item is
            // fetched through it; footer rows give a null item and are skipped.
            Cursor item = (Cursor) ((WrapperListAdapter) parent.getAdapter()).getItem(position);

            if (item != null)
            {
                TopItem topItem = TopItemColumns.fromCursor(item);
                topItem.toString();

                final String url = topItem.getUrl();
                App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeItemClicked(categoryId));

                startActivity(WelsalioWebViewFacadeActivity.createIntent(getActivity(), url));
            }
        }
    }

    public class LoadMoreClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Analytics
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_HOME_LOAD_MORE);

            // If loadPage refuses because a load is running, showProgress stays set until that
            // load clears it.
            homeAdapter.showProgress = true;

            if (homeAdapter.loadPage(true, false) == true)
            {
                // loadPage() が成功した場合は既に onFinish() が呼ばれている
            }
            else
            {
                // NOP
            }
        }
    }

    public class RetryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Same path as pull-to-refresh: a forced first-page reload plus a web view reload.
            refresh();
        }
    }

    /**
     * Counts consecutive scroll steps in one direction. At four steps toward later rows it calls
     * setState(false), and at four toward earlier rows setState(true); a step the other way
     * restarts the count from zero.
     */
    public class HomeScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * Position of the first visible row and its top offset from the previous call; each call
         * compares against these to find the direction.
         */
        public int lastFirstVisible;

        public int lastTop;

        public int scrollDelta;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (view.getChildCount() == 0)
            {
                return;
            }

            // At the first row the count resets and the last position is not recorded, so the next
            // comparison uses the values from before the top was reached.
            if (firstVisibleItem == 0)
            {
                scrollDelta = 0;
                return;
            }

            int delta;
            if (firstVisibleItem > lastFirstVisible)
            {
                delta = 1;
            }
            else if (firstVisibleItem < lastFirstVisible)
            {
                delta = -1;
            }
            else
            {
                // firstVisibleItem が同じ値のケース
                int topY = lastTop - view.getChildAt(0).getTop();

                // With the same first row the pixel offset decides; for example lastTop -10 and a
                // current top of -30 give topY 20, a step toward later rows.
                if (topY > 0)
                {
                    delta = 1;
                }
                else if (topY < 0)
                {
                    delta = -1;
                }
                else
                {
                    delta = 0;
                }
            }

            if (delta == -1)
            {
                if (scrollDelta > 0)
                {
                    scrollDelta = 0;
                }

                --scrollDelta;

                // Once the count reaches -4 the call repeats on every further step in the same
                // direction; for example -5 and -6 call again.
                if (scrollDelta <= -4)
                {
                    HomeListFragment.getParentCallback(HomeListFragment.this).setState(true,
                            AnimationSequencer.Source.HomeMain, false);
                }
            }
            else if (delta == 1)
            {
                if (scrollDelta < 0)
                {
                    scrollDelta = 0;
                }

                ++scrollDelta;

                // Once at 4 the call repeats on every further step, as with the opposite
                // direction.
                if (scrollDelta >= 4)
                {
                    HomeListFragment.getParentCallback(HomeListFragment.this).setState(false,
                            AnimationSequencer.Source.HomeMain, false);
                }
            }

            lastFirstVisible = firstVisibleItem;
            // Stored after the checks above so the next call compares against this one.
            lastTop = view.getChildAt(0).getTop();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor>
    {
        public final String tag;

        CursorLoaderCallbacks()
        {
            // Built from categoryId at construction; used only as a label.
            tag = CursorLoaderCallbacks.class.getSimpleName() + "(" + categoryId + ")";
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // The category id is passed as a selection argument, not joined into the selection
            // text.
            String[] selectionArgs =
            { "" + categoryId };

            return new CursorLoader(getActivity(), TopItemColumns.CONTENT_URI, DatabaseHelper.TopItemTable.PROJECTION,
                    "category_id = ?", selectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            // アダプタにカーソルの変更を通知
            homeAdapter.changeCursor(data);

            // With no stored rows the next page is requested with the spinner. With rows present a
            // first-page reload that is not forced is started, and the footer follows the hasNext
            // value known now, before that load finishes. loadPage may refuse either request while
            // a load is running.
            if (homeAdapter.getCount() == 0)
            {
                // プログレスバーを表示する
                homeAdapter.showProgress = true;
                homeAdapter.loadPage(true, false);
            }
            else
            {
                // 下から読み込みを出来るようにする
                homeAdapter.loadPage(false, false);

                setLoadMoreVisible(homeAdapter.hasNext ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Releases the adapter's hold on the old cursor when the loader is reset.
            homeAdapter.changeCursor(null);
        }
    }

    public class HomeAdapterListener implements HomeListAdapter.LoadListener
    {
        @Override
        public void onCancelled(Adapter adapter)
        {
            showList(HomeListFragment.this);

            pullToRefreshList.onRefreshComplete();
            loadMoreProgress.setVisibility(View.GONE);
        }

        @Override
        public void onFinish(Adapter adapter)
        {
            // Called from LoadTask's onPreExecute, so the spinner appears as soon as a load
            // requested with showProgress starts.
            if (homeAdapter.showProgress)
            {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadSuccess(Adapter adapter, TopPageLoadTask.TopPageResult topPage)
        {
            // Shows the list, turns on the scroll bar kept off since view creation, and ends both
            // spinners.
            showList(HomeListFragment.this);

            listView.setVerticalScrollBarEnabled(true);

            pullToRefreshList.onRefreshComplete();
            loadMoreProgress.setVisibility(View.GONE);

            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeLoad(topPage.top));

            // A reset result moves the list back to the first row.
            if (topPage.reset == true)
            {
                listView.setSelection(0);
            }
        }

        @Override
        public void onDataError(Adapter adapter)
        {
            pullToRefreshList.onRefreshComplete();

            // With no rows the error view with its retry button is shown and the list stays
            // hidden. Otherwise the list stays, the spinner turns INVISIBLE so it keeps its space,
            // and load-more is shown as a way to retry.
            if (homeAdapter.getCount() == 0)
            {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            else
            {
                showList(HomeListFragment.this);

                loadMoreProgress.setVisibility(View.INVISIBLE);

                setLoadMoreVisible(View.VISIBLE);

                // The error message is shown through the data manager rather than the toast
                // fragment that onFailure uses.
                App.getDataManager().showResource(R.string.home_list_load_error_message_label);
            }
        }

        @Override
        public void onFailure(Adapter adapter, Exception exception)
        {
            exception.printStackTrace();

            pullToRefreshList.onRefreshComplete();

            // With no rows the error view replaces the list, as in onDataError; with rows a toast
            // is shown only if the fragment is visible to the user.
            if (homeAdapter.getCount() == 0)
            {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
            else
            {
                showList(HomeListFragment.this);

                loadMoreProgress.setVisibility(View.GONE);

                if (getUserVisibleHint())
                {
                    // The toast goes into the parent fragment's activity, above the whole screen
                    // rather than this list.
                    FragmentManager fragmentManager = getParentFragment().getActivity().getSupportFragmentManager();
                    ToastFragment toastFragment = new ToastFragment();

                    Bundle args = new Bundle();
                    args.putInt("iconResId", R.drawable.error_image_networkerror);
                    args.putInt("messageResId", R.string.home_list_load_error_message_label);
                    toastFragment.setArguments(args);

                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    // Any toast still showing is removed in the same transaction, so at most one
                    // exists.
                    Fragment prev = fragmentManager.findFragmentByTag(ToastFragment.TAG);
                    if (prev != null)
                    {
                        ft.remove(prev);
                    }

                    ft.setCustomAnimations(R.anim.toast_enter, R.anim.toast_exit, R.anim.toast_enter, R.anim.toast_exit);

                    ft.add(R.id.visible_display_frame, toastFragment, ToastFragment.TAG);

                    ft.setCustomAnimations(R.anim.toast_enter, R.anim.toast_exit, R.anim.toast_enter, R.anim.toast_exit);

                    // Added to the back stack so that a back press can remove the toast.
                    ft.addToBackStack(ToastFragment.BACK_STACK_TAG);

                    try
                    {
                        // The commit allows state loss because the load result can arrive after
                        // the activity saved its state; any exception is printed and ignored.
                        ft.commitAllowingStateLoss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Static helper used by every listener path that leaves rows on screen; it hides both the
     * empty view and the error view.
     */
    public static void showList(HomeListFragment fragment)
    {
        // リストを表示
        fragment.listView.setVisibility(View.VISIBLE);
        fragment.emptyView.setVisibility(View.GONE);
        fragment.errorView.setVisibility(View.GONE);
    }

    public final void setLoadMoreVisible(final int visibility)
    {
        // GONE hides the wrapper and leaves the action INVISIBLE. VISIBLE or INVISIBLE show the
        // wrapper and pass that value to the action. Footer dividers follow the wrapper.
        if (visibility == View.GONE)
        {
            loadMoreWrapper.setVisibility(View.GONE);
            loadMoreAction.setVisibility(View.INVISIBLE);

            listView.setFooterDividersEnabled(false);
        }
        else
        {
            loadMoreWrapper.setVisibility(View.VISIBLE);
            loadMoreAction.setVisibility(visibility);

            listView.setFooterDividersEnabled(true);
        }
    }

    public boolean refresh()
    {
        boolean ret = false;

        // Clearing the flag lets loadWebView reload the web view even after an earlier load
        // finished.
        loading = false;

        // Forces a reload of the first page; the result reports only whether the adapter accepted
        // it, and the web view is reloaded either way.
        if (homeAdapter.loadPage(false, true))
        {
            ret = true;
        }

        loadWebView();

        return ret;
    }
}
