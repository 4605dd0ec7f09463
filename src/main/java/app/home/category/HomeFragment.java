/*
 * Hosts the home screen: a looping category pager with a tab strip, a custom action bar with
 * search and an overflow menu, and volume-key scrolling of the visible list. onCreateView builds
 * the views and a CategoryPagerAdapter whose load callback is showPages; onActivityCreated either
 * starts a load or shows the pages at once. showPages attaches the adapter, applies a position
 * stored by selectCategoryById, broadcasts which category to load, then after a delay refreshes
 * the host, updates push registration and may show the tutorial or unregister push. The page
 * listener and tab callback share swipeFlag and scrollState to tell swipes from tab taps for
 * analytics. onStart starts a category refresh when the last one is an hour old.
 */
package app.home.category;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import app.adapter.ItemTag;
import app.welsalio.fetch.OverflowMenuItem;
import app.welsalio.fetch.MoreItemAdapter;
import app.navigation.animation.AnimationSequencer;
import app.push2.GcmRegistrationTask;
import app.push2.GcmUnregistrationTask;
import app.push2.PushTutorialFragment;
import app.task.category.MarkDirtyTask;
import app.viewer.callback.ActionListener;
import app.viewer.callback.ItemListener;
import app.viewer.callback.ViewHost;
import app.visitpage.data.TopCategoryColumns;
import app.visitpage.data.TopItemColumns;
import ui.widget.OverflowMenuPopup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.home.HomeTutorialActivity;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import jp.quatenex.welsalio.android.viewer.activity.search.SearchActivity;
import jp.quatenex.welsalio.android.viewer.activity.visitpagehistory.VisitPageHistoryActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.service.push.PushRegistrationUpdateIntentService;
import jp.quatenex.welsalio.android.viewer.ui.view.LoopPagerTabStrip;
import jp.quatenex.welsalio.android.viewer.ui.view.LoopViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ホーム画面Fragment
 */
public class HomeFragment extends Fragment implements ViewHost, PushTutorialFragment.PushTutorialListener, LoopPagerTabStrip.OnTitleClickListener {

    public static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set by selectCategoryById; a nonzero value makes the next onStart skip its hourly refresh,
     * after which onStart resets it to 0, so the skip lasts one start.
     */
    public long lastCategoryId = 0;

    /** カテゴリタブViewPager */
    public LoopViewPager pager;

    /** カテゴリViewPagerのアダプター */
    public CategoryPagerAdapter pagerAdapter;

    /** Viewpager表示前の選択位置 */
    public int pendingPosition;

    /** カテゴリタブ */
    public LoopPagerTabStrip tabStrip;

    /**
     * Inflated without a parent and handed out through getActionBarView; the more and search
     * buttons are looked up inside it.
     */
    public View actionBar;

    public View moreButton;

    /**
     * Rebuilt on every tap of the more button; the item listener dismisses it.
     */
    public ListPopupWindow menuPopup;

    /**
     * The ids here are the ones menuItemClickListener switches on.
     */
    public static OverflowMenuItem[] MENU_ITEMS = new OverflowMenuItem[] {
            new OverflowMenuItem(1L, R.drawable.etc_menu_history, R.string.welsalio_web_view_more_items_visit_page_history),
            new OverflowMenuItem(2L, R.drawable.etc_menu_update, R.string.welsalio_web_view_more_items_refresh),
            new OverflowMenuItem(3L, R.drawable.etc_menu_mypage, R.string.settings_option_push),
    };

    /**
     * その他ボタンのクリックリスナー
     */
    public final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_HOME_MENU);

            moreButton.setSelected(true);
            // Assumes the host is an AppCompatActivity with a support action bar; the popup and
            // its adapter take that bar's themed context.
            Context context = ((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext();
            MoreItemAdapter adapter = new MoreItemAdapter(context, MENU_ITEMS);

            menuPopup = new OverflowMenuPopup(context);

            menuPopup.setAdapter(adapter);
            // Anchors the popup to the more button inside the custom action bar.
            menuPopup.setAnchorView(actionBar.findViewById(R.id.action_bar_item_more));
            menuPopup.setModal(true);
            menuPopup.setOnItemClickListener(menuItemClickListener);
            // The dismiss listener clears the selected state set on the button just above.
            menuPopup.setOnDismissListener(menuDismissListener);
            menuPopup.setVerticalOffset(0);
            menuPopup.setHorizontalOffset(0);

            menuPopup.show();
        }
    };

    /**
     * PopupMenuの項目クリックリスナー
     */
    public final AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            menuPopup.dismiss();

            // Ids other than 1, 2 and 3 fall through to default and do nothing.
            switch ((int) id) {

                case 1:

                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_HOME_MENU_HISTORY);

                    startActivity(VisitPageHistoryActivity.createIntent(getActivity()));

                    break;
                case 2:

                    HomeListFragment selFragment = (HomeListFragment) pagerAdapter.currentFragment;
                    // -1 is sent as the category while no page fragment is primary.
                    App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeMenuRefresh(selFragment != null ? selFragment.categoryId : -1));

                    if (pagerAdapter != null) {

                        HomeListFragment f = (HomeListFragment) pagerAdapter.currentFragment;
                        if (f != null) {
                            f.refresh();
                        }
                    }

                    break;
                case 3:

                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_HOME_MENU_PUSH_SETTINGS);

                    startActivity(PushSettingActivity.createIntent(getActivity()));

                    // Opening push settings also runs refreshCategories, which records a new home
                    // refresh time.
                    refreshCategories();
                    break;
                default:
                    break;
            }
        }
    };

    public final PopupWindow.OnDismissListener menuDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            moreButton.setSelected(false);
        }
    };

    public View searchButton;

    /**
     * 検索ボタンのクリックリスナー
     */
    public final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            HomeListFragment selFragment = (HomeListFragment) pagerAdapter.currentFragment;
            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeSearchClick(selFragment != null ? selFragment.categoryId : -1));
            startActivity(SearchActivity.createIntent(getActivity()));
        }
    };

    /**
     * ViewPagerのPageChangeListener
     */
    public final class PageChangeListener implements LoopViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The host must implement ItemListener; the call is skipped while detached.
            if(getActivity() != null) {
                ((ItemListener) getActivity()).setState(true, AnimationSequencer.Source.HomeMain, false);
            }

            // swipeFlag exists only after the first drag. A tab tap sets it true through
            // onPageChanged, so a swipe event is sent only when it is false, and it is cleared
            // after each selection.
            if(HomeFragment.this.swipeFlag != null) {

                long categoryId  = pagerAdapter.getCategoryId(position);

                if(!HomeFragment.this.swipeFlag.get()) {
                    App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeSwipeChanged(categoryId));
                }

                HomeFragment.this.swipeFlag.set(false);
            }

            // The load broadcast is sent only when the pager is settling or idle, for example a
            // setCurrentItem jump, and not while the user is still dragging.
            if(HomeFragment.this.scrollState == ViewPager.SCROLL_STATE_SETTLING
                    || HomeFragment.this.scrollState == ViewPager.SCROLL_STATE_IDLE) {

                getActivity().sendBroadcast(HomeListFragment.createWebViewLoadIntent(pagerAdapter.getCategoryId(position)));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {


            // Created lazily on the first drag, so no swipe analytics are sent before the user has
            // dragged once.
            if(state == ViewPager.SCROLL_STATE_DRAGGING && HomeFragment.this.swipeFlag == null)
                HomeFragment.this.swipeFlag = new AtomicBoolean(false);

            HomeFragment.this.scrollState = state;
        }
    }

    public final ItemTag pagerListener = new ItemTag() {

        @Override
        public void onLoadFinished(PagerAdapter adapter, Exception e) {
            App.isDebugMode();
            // Success and failure of a load alike end in showPages.
            showPages();
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        actionBar = inflater.inflate(R.layout.home_action_bar, null);
        actionBar.setOnClickListener(new HeaderClickListener());
        moreButton = actionBar.findViewById(R.id.action_bar_item_more);
        moreButton.setOnClickListener(moreClickListener);
        searchButton = actionBar.findViewById(R.id.action_bar_item_search);
        searchButton.setOnClickListener(searchClickListener);

        View root = inflater.inflate(R.layout.home_activity, container, false);

        pager = (LoopViewPager) root.findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new PageChangeListener());

        // 初期化
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        // Wired before any reload so the first load result reaches showPages.
        pagerAdapter.loadListener = pagerListener;

        tabStrip = (LoopPagerTabStrip) root.findViewById(R.id.tabs);
        tabStrip.setTabIndicatorColor(0xff49b232);
        tabStrip.setTabIndicatorBorderColor(0xffdddddd);
        tabStrip.setPrimaryTextColor(0xff49b232);
        tabStrip.setNonPrimaryTextColor(0xff999999);
        // Tab taps come back through onPageChanged.
        tabStrip.setLoopPagerTitleClickListener(this);

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the WebView of the visible page on every resume; nothing happens before a
        // fragment has been made primary.
        if(pagerAdapter != null && pagerAdapter.currentFragment != null)
            ((HomeListFragment)pagerAdapter.currentFragment).loadWebView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewPagerのアダプターの設定など
        if(pagerAdapter.getRealCount() == 0) {
            pagerAdapter.reload();
        } else {
            showPages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_HOME);

        long homeLastRefreshTime = App.getPreferenceRepository().getHomeLastRefreshTime();
        // A negative stored time is replaced by now and no refresh is started.
        if (homeLastRefreshTime < 0) {
            homeLastRefreshTime = System.currentTimeMillis();
            App.getPreferenceRepository().setHomeLastRefreshTime(homeLastRefreshTime);
        } else {
            // Refreshes when at least AlarmManager.INTERVAL_HOUR (3,600,000 ms) has passed and no
            // category was just selected, e.g. last refresh 61 minutes ago with lastCategoryId 0
            // starts one.
            if (System.currentTimeMillis() - homeLastRefreshTime >= AlarmManager.INTERVAL_HOUR && lastCategoryId == 0) {
                refreshCategories();
            }
            lastCategoryId = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Scans for the first category with this id; if the pager has an adapter it jumps there
     * without animation, else the index waits in pendingPosition for showPages. While no
     * categories are loaded it retries every 500 ms with no limit; an id that is not found selects
     * nothing.
     */
    public void selectCategoryById(final long categoryId) {

        if (pagerAdapter.getRealCount() > 0) {

            int position = -1;
            if (pagerAdapter.categories != null) {
                for (int i = 0; i < pagerAdapter.categories.size(); i++) {
                    if (pagerAdapter.categories.get(i).getId() == categoryId) {
                        position = i;
                        break;
                    }
                }
            }

            if (position >= 0) {

                if (pager.getAdapter() != null) {
                    pager.setCurrentItem(position, false);
                } else {
                    pendingPosition = position;
                }
            }
        } else {
            // カテゴリがまだ読み込まれていないので、遅延して再実行する
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectCategoryById(categoryId);
                }
            }, 500);
        }

        // Recorded even when the id was not found or a retry is pending, so the next onStart still
        // skips the hourly refresh.
        lastCategoryId = categoryId;
    }

    @Override
    public void onDestroy() {

        // The host must implement ItemListener; HomeMain is selected there before the fragment
        // goes away.
        if (getActivity() != null) {

            ItemListener item = (ItemListener) getActivity();
            item.select(AnimationSequencer.Source.HomeMain);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activityのライフサイクルより長くするためにRetainInstanceをtrueにする
        setRetainInstance(true);
    }

    /**
     * 一時データを消す（カテゴリをdirtyにし、記事を削除する）
     */
    public static void clearCachedPages(Context context) {

        // Marks every category row dirty and deletes every item row, notifying observers of both
        // URIs so cursors on them reload.
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.clear();
        values.put("is_dirty", 1);
        cr.update(TopCategoryColumns.CONTENT_URI, values, null, null);
        cr.notifyChange(TopCategoryColumns.CONTENT_URI, null);

        cr.delete(TopItemColumns.CONTENT_URI, null, null);
        cr.notifyChange(TopItemColumns.CONTENT_URI, null);
    }

    public final class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Tapping the action bar scrolls the visible page's list back to its first row.
            HomeListFragment f = (HomeListFragment) pagerAdapter.currentFragment;

            if (f != null) {
                f.listView.smoothScrollToPosition(0);
            }
        }
    }

    public MarkDirtyTask refreshTask;

    /**
     * Returns false while a previous MarkDirtyTask runs; otherwise starts one and stores now as
     * the last home refresh time that onStart compares against.
     */
    public final boolean refreshCategories() {

        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING)
            return false;

        refreshTask = new MarkDirtyTask();
        refreshTask.execute();

        long now = System.currentTimeMillis();
        App.getPreferenceRepository().setHomeLastRefreshTime(now);

        return true;
    }

    public final void showPages() {
        pager.setAdapter(pagerAdapter);
        // Only a positive pending index is applied, since 0 is where the pager starts; the jump is
        // posted so it runs after the pager has taken the new adapter.
        if (pendingPosition > 0) {
            pager.getAdapter().notifyDataSetChanged();
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(pendingPosition, false);
                }
            });
        }

        HomeListFragment f = (HomeListFragment) pagerAdapter.currentFragment;

        // With no primary page yet, the fragment for the chosen index is built from the adapter
        // only to read its category id; with no categories a load starts and showPages runs again
        // from its callback.
        if (f == null) {
            if (pagerAdapter.getRealCount() == 0) {
                pagerAdapter.reload();
                return;
            }

            // Uses pendingPosition when in range, else 0; e.g. 3 categories and pendingPosition 5
            // give 0.
            int position = pagerAdapter.getRealCount() > pendingPosition ? pendingPosition : 0;
            f = (HomeListFragment) pagerAdapter.getFragment(position);
        }

        if (getActivity() != null) {

            Activity activity = getActivity();
            long categoryId = f.categoryId;
            // Tells receivers which category's WebView to load.
            Intent intent = new Intent("jp.quatenex.welsalio.android.viewer.WEBVIEW_LOAD_ACTION");
            intent.putExtra("categoryId", categoryId);
            activity.sendBroadcast(intent);
        }

        if (getView() != null) {
            // Runs 500 ms later and only while the view exists; with no host attached, the
            // refresh, push update and tutorial are skipped.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ActionListener listener = (ActionListener) getActivity();
                    if (listener != null) {

                        listener.refresh();

                        if(getActivity() != null)
                            getActivity().startService(PushRegistrationUpdateIntentService.newIntent(getActivity()));

                        getActivity().getSupportFragmentManager();
                        getActivity();
                        getActivity().getWindow().getDecorView();
                        PushTutorialFragment.markLaunchVersion();
                        showTutorialIfFirstTime();
                    }

                    String regId = App.getPreferenceRepository().getGcmRegistrationId();

                    // A registration that the push setting or tutorial made (setting done) is kept.
                    if (!TextUtils.isEmpty(regId) && !App.getPreferenceRepository().isGcmSettingDone()) {
                        GcmUnregistrationTask task = new GcmUnregistrationTask() {
                            @Override
                            public void onPostExecute(Boolean result) {
                                super.onPostExecute(result);

                                if (result != null) {
                                    result.booleanValue();
                                }
                            }
                        };

                        task.execute(HomeFragment.this.getActivity());
                    }
                }
            }, 500);
        }
    }

    /**
     * Shared by the page listener and onPageChanged; null until the first drag.
     */
    public AtomicBoolean swipeFlag;
    /**
     * Last scroll state from the pager; 0 is ViewPager.SCROLL_STATE_IDLE.
     */
    public int scrollState = 0;

    @Override
    public View getActionBarView() {
        return actionBar;
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void onPositive(String tag) {

        // Closes the push tutorial found by tag, starts push registration, then may show the home
        // tutorial.
        Fragment f = getActivity().getSupportFragmentManager().
                findFragmentByTag(tag);

        if (f != null) {
            ((PushTutorialFragment) f).dismissAllowingStateLoss();
        }

        GcmRegistrationTask task = new GcmRegistrationTask();
        task.execute(getActivity());
        showTutorialIfFirstTime();
    }

    @Override
    public void onNegative(String tag) {

        // Same as onPositive but without registering for push.
        Fragment f = getActivity().getSupportFragmentManager().
                findFragmentByTag(tag);

        if (f != null) {
            ((PushTutorialFragment) f).dismissAllowingStateLoss();
        }

        showTutorialIfFirstTime();
    }

    public final void showTutorialIfFirstTime() {

        // The first-time flag is cleared only after startActivity returns; a NullPointerException
        // there leaves it set, so a later call tries again.
        if (App.getPreferenceRepository().getHomeIsFirstTime()) {

            Intent intent = new Intent(App.getInstance(), HomeTutorialActivity.class);

            try {
                startActivity(intent);
                App.getPreferenceRepository().setHomeIsFirstTime(false);
            } catch (NullPointerException e) {

            }
        }
    }

    public final void scrollUp() {

        HomeListFragment f = (HomeListFragment) pagerAdapter.currentFragment;

        if (f != null) {

            int height = f.listView.getHeight();

            // Past the first row after the headers it pages up by one list height over 1000 ms
            // with pull-to-refresh disabled, putting the old mode back after the same 1000 ms;
            // e.g. with one header, first visible 2 pages up, first visible 1 scrolls to row 1.
            if (f.listView.getFirstVisiblePosition() >= f.listView.getHeaderViewsCount() + 1) {
                PullToRefreshBase.Mode originalMode = f.pullToRefreshList.getMode();
                f.pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                f.listView.smoothScrollBy(-height, 1000);
                if (originalMode != PullToRefreshBase.Mode.DISABLED) {
                    f.listView.postDelayed(new SetModeRunnable(f, originalMode), 1000);
                }

            } else {
                f.listView.smoothScrollToPosition(f.listView.getHeaderViewsCount());
            }
        }
    }

    public final void scrollDown() {

        HomeListFragment f = (HomeListFragment) pagerAdapter.currentFragment;

        if (f != null) {

            // Pages down by one full list height over 1000 ms.
            int height = f.listView.getHeight();
            f.listView.smoothScrollBy(height, 1000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Acts only on key-down with the volume setting on; the reverse setting swaps the two
        // directions. The volume keys return true, any other key or key-up returns false.
        if (App.getPreferenceRepository().getSettingVolumeEnable() && event.getAction() == KeyEvent.ACTION_DOWN) {

            boolean reverse = App.getPreferenceRepository().getSettingVolumeReverse();

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_VOLUME_UP:

                    if (reverse) {
                        scrollDown();
                    } else {
                        scrollUp();
                    }

                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:

                    if (reverse) {
                        scrollUp();
                    } else {
                        scrollDown();
                    }

                    return true;
            }
        }

        return false;
    }

    /**
     * カテゴリタブタップで呼び出し
     * カテゴリタップに対するアナリティクス処理
     */
    @Override
    public void onPageChanged(int position) {
        // Google Analytics
        if (swipeFlag != null)
            swipeFlag.set(true);

        // Marks the change as a tab tap so onPageSelected skips its swipe event; a negative
        // position wraps to the last category, e.g. -1 with 5 categories gives 4.
        int currentPos = position < 0 ? pagerAdapter.getRealCount() - 1 : position;
        long categoryId = pagerAdapter.getCategoryId(currentPos);

        // Ids of 0 or less, including -1 for a missing category, send no event.
        if (categoryId > 0) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventHomeCategoryChanged(categoryId));
        }

    }
}
