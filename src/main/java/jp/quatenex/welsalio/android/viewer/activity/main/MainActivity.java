/*
 * Runs the app's main screen: a tab host with Home, Bookmark and Settings fragment tabs, a splash
 * shown on the opening launch, a notice bar, and a badge on the Settings tab indicator. The static
 * intent factories set a tab name, category id, opening or restart extra, which onCreate,
 * onPostCreate, onNewIntent and onResume read. Showing and hiding the tab host goes through an
 * AnimationSequencer, and update drives it only while resumed and only when the caller is allowed
 * by changerState. onSaveInstanceState stores tabState and changerState and onCreate restores
 * them. Key and back events reach the current tab's fragment before the activity's own handling.
 */
package jp.quatenex.welsalio.android.viewer.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import app.bookmark.list.dialog.BookmarkFragment;
import app.home.category.HomeFragment;
import app.settings.ui.SettingsFragment;
import app.viewer.callback.ActionListener;
import app.viewer.callback.ItemListener;
import app.viewer.callback.ViewHost;
import welsalio.listener.WelsalioListener;
import app.navigation.animation.AnimationSequencer;
import ui.dialog.ChoiceDialogFragment;
import line.notice.NoticeCallback;
import line.notice.LineNotice;
import app.notification.model.UnifiedNotices;
import lan.notice.model.NoticeCallbackResult;
import app.bookmark.util.BookmarkUtils;
import app.web.UrlRouter;
import common.graphics.animation.AnimatorFactory;
import common.graphics.animation.TabAnimator;
import app.util.StringUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.category.CategoryType;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class MainActivity extends AppCompatActivity
        implements ItemListener, ActionListener, WelsalioListener, ChoiceDialogFragment.Callback {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra naming the tab to select, as a TabType name; read in onPostCreate and
     * onNewIntent and passed to setCurrentTabByTag.
     */
    private static final String ACTION_TAB_NAME = "tab";

    /**
     * Intent extra holding a category id; it is copied into pendingCategoryId and handed to the
     * Home fragment on the next onResume.
     */
    private static final String ACTION_CATEGORY_ID = "category";

    /**
     * Only the presence of this extra is checked: onNewIntent then selects tab 0 and reruns
     * setupTabs.
     */
    private static final String ACTION_RESTART = "restart";

    /**
     * Saved-state key for tabState, stored by enum name so onCreate can rebuild it with valueOf.
     */
    private static final String STATE_TAB_LAST_STATE = "STATE_TAB_LAST_STATE";

    /**
     * Saved-state key for changerState, stored by enum name in the same way.
     */
    private static final String STATE_TAB_CHANGER = "STATE_TAB_CHANGER";

    /**
     * Each name is both the tab tag and the fragment tag used by findFragmentByTag; index 0 (Home)
     * is the tab a restart selects, and only the Settings entry gets statusIcon and badgeView
     * wired up.
     */
    public static final TabInfo[] TABS = {
            new TabInfo(TabType.Home.name(), R.drawable.tab_menu_home, HomeFragment.class),
            new TabInfo(TabType.Bookmark.name(), R.drawable.tab_menu_favorite, BookmarkFragment.class),
            new TabInfo(TabType.Settings.name(), R.drawable.tab_menu_admin, SettingsFragment.class),
    };

    /**
     * Set only by createOpeningIntent, and read only when there is no saved state, so a recreated
     * activity does not show the splash again.
     */
    private static final String EXTRA_OPENING = "opening";

    /**
     * Matched in onActivityResult both as a plain code and in the lower 16 bits of a
     * fragment-started request.
     */
    private static final int REQUEST_CODE_MARK_ITEM_EDIT = 1;

    /**
     * Used when opening the system airplane mode settings; onActivityResult has no branch of its
     * own for it.
     */
    private static final int REQUEST_CODE_SETTINGS = 2;

    public MainFragmentTabHost tabHost;

    public String currentTabName;

    /**
     * Icon view inside the Settings tab indicator, assigned by the first setupTabs call;
     * updateMenuIcon sets its level to 1 when logged in and 0 otherwise.
     */
    public ImageView statusIcon;

    /**
     * The instance created here is replaced in onCreate before any animator is registered.
     */
    public AnimationSequencer stateMachine = new AnimationSequencer();

    public TabAnimator showAnimation;

    public TabAnimator hideAnimation;

    /**
     * Badge text view in the Settings indicator, shown or hidden by setBadgeCount.
     */
    public TextView badgeView;

    /**
     * True while the splash is visible with the action bar hidden; refresh clears it.
     */
    public boolean isOpening;

    public View splashView;

    /**
     * Limits the airplane mode alert to once per activity instance.
     */
    public boolean airplaneAlertShown;

    /**
     * 0 means no pending category; onResume delivers a non-zero id and then resets it to 0.
     */
    public long pendingCategoryId = 0;

    /**
     * True from the end of onResume until onPause; update and remove have no effect while it is
     * false.
     */
    public boolean resumed;

    /**
     * Last visibility requested for the tab host; onPause overwrites it with the sequencer's
     * target state.
     */
    public AnimationSequencer.TabState tabState = AnimationSequencer.TabState.MainTabShown;

    /**
     * The Source that currently controls tab host visibility; Anyone lets every caller's update
     * through.
     */
    public volatile AnimationSequencer.Source changerState = AnimationSequencer.Source.Anyone;

    /**
     * Selects between the first-time build and the refresh path of setupTabs.
     */
    public boolean tabsInitialized;

    public NoticeBarLayout noticeBar;

    public BadgeCountCallback badgeCallback;

    /**
     * One tab definition: tag name, indicator icon resource, and the fragment class the tab host
     * instantiates.
     */
    public static class TabInfo {

        public final String name;

        public final int iconResId;

        public final Class<?> fragmentClass;

        public TabInfo(String name, int resId, Class<?> fragmentClass) {
            this.name = name;
            this.iconResId = resId;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * A current-tab fragment implementing this is asked first on back press; returning false
     * consumes the press and returning true lets the default back handling run.
     */
    public static interface BackPressHandler {
        public boolean handleBack();
    }

    /**
     * Returns true for every tab id without inspecting it.
     */
    public class TabListener implements MainFragmentTabHost.OnTabChangeListener {

        @Override
        public boolean onTabChanged(String tabId) {
            return true;
        }
    }

    /**
     * The first call adds one tab per TABS entry in array order. Later calls add nothing: they
     * call dismiss on each tab fragment that already exists, then post a re-attach of the current
     * tab's action bar view so it runs on a later pass of the UI thread's queue.
     */
    public final void setupTabs() {
        if (!tabsInitialized) {
            for (TabInfo tab : TABS) {
                // The Settings indicator is built separately so its icon and badge views can be
                // kept for later updates.
                if (TabType.Settings.name().equals(tab.name)) {
                    View v = createTabIndicator(tab.iconResId);
                    statusIcon = (ImageView) v.findViewById(R.id.image);
                    badgeView = (TextView) v.findViewById(R.id.badge_number);
                    tabHost.addTab(tabHost.newTabSpec(tab.name).setIndicator(v), tab.fragmentClass, null);
                } else {
                    tabHost.addTab(tabHost.newTabSpec(tab.name).setIndicator(createTabIndicator(tab.iconResId)), tab.fragmentClass, null);
                }
            }
            tabsInitialized = true;
        } else {
            FragmentManager fm = getSupportFragmentManager();
            for (TabInfo tab : TABS) {
                ViewHost fragment = (ViewHost) fm.findFragmentByTag(tab.name);
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
            tabHost.post(new Runnable() {

                @Override
                public void run() {
                    attachTabActionBarView(MainActivity.this, tabHost.getCurrentTabTag());
                }
            });
        }
    }

    /**
     * Puts the tagged fragment's action bar view into the support action bar. A null view is
     * replaced by an empty View so the previous tab's custom view does not stay. A view that still
     * has a parent is detached first, because Android rejects adding a child that already has a
     * parent.
     */
    public static void attachTabActionBarView(MainActivity activity, String tabTag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ViewHost fragment = (ViewHost) fm.findFragmentByTag(tabTag);
        if (fragment != null) {
            View fragmentView = fragment.getActionBarView();
            ActionBar actionBar = activity.getSupportActionBar();
            if (fragmentView == null) {
                fragmentView = new View(activity);
            } else if (fragmentView.getParent() != null) {
                ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
            }
            BookmarkUtils.setupCustomActionBar(actionBar, fragmentView);
        }
    }

    /**
     * Inflates a tab indicator and sets its icon. Only for tab_menu_admin is the ImageView sized
     * explicitly, to the larger intrinsic size across drawable levels 0 and 1 plus padding, shrunk
     * if needed to fit the tab host and notice heights. Example: level 0 is 60x80 and level 1 is
     * 64x72, with 4px padding on each side, giving 72x88; with a host-plus-notice height of 66 the
     * ratio is 0.75, giving 54x66.
     */
    public final View createTabIndicator(final int resId) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.main_tab_indicator, null, false);
        final ImageView image = (ImageView) v.findViewById(R.id.image);
        image.setImageResource(resId);

        Drawable d = null;
        try {
            // Context.getDrawable(int) exists only from API 21; older devices use the Resources
            // method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resId == R.drawable.tab_menu_admin) {
                d = getDrawable(resId);
            } else if (resId == R.drawable.tab_menu_admin) {
                d = getResources().getDrawable(resId);
            }
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
        if (d != null) {
            double w = 0;
            double h = 0;
            // Both levels are measured so the view is large enough for the logged-out and the
            // logged-in image that updateMenuIcon switches between.
            d.setLevel(0);
            w = d.getIntrinsicWidth();
            h = d.getIntrinsicHeight();
            d.setLevel(1);
            w = w > d.getIntrinsicWidth() ? w : d.getIntrinsicWidth();
            h = h > d.getIntrinsicHeight() ? h : d.getIntrinsicHeight();

            double width = w + image.getPaddingLeft() + image.getPaddingRight();
            double height = h + image.getPaddingTop() + image.getPaddingBottom();

            // Scales only when the combined height is known (greater than 0) and smaller than the
            // needed height; a larger image is never scaled up.
            if (tabHost.getTabHostHeight() + tabHost.getNoticeHeight() > 0 && tabHost.getTabHostHeight() + tabHost.getNoticeHeight() < height) {
                // ホストの高さに合うように zoom out
                double ratio = (tabHost.getTabHostHeight() + tabHost.getNoticeHeight()) / height;
                width = Math.floor(width * ratio);
                height = Math.floor(height * ratio);
            }
            // Fractional sizes are truncated to whole pixels.
            image.getLayoutParams().width = (int)width;
            image.getLayoutParams().height = (int)height;
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout child = (FrameLayout) rootView.findViewById(R.id.visible_display_frame);
        // When the decor view has no visible_display_frame, a FrameLayout with that id is added,
        // padded at the top by the system status bar height, or by 0 if that dimension is not
        // found.
        if (child == null) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
            child = new FrameLayout(this);
            child.setPadding(0, statusBarHeight, 0, 0);
            child.setId(R.id.visible_display_frame);
            rootView.addView(child);
        }

        badgeCallback = new BadgeCountCallback();

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The opening flag is honored only on first creation, not when the activity is rebuilt
            // from saved state.
            if (savedInstanceState == null) {
                isOpening = intentExtras.getBoolean(EXTRA_OPENING, false);
            }
            if (intentExtras.containsKey(ACTION_CATEGORY_ID)) {
                pendingCategoryId = intentExtras.getLong(ACTION_CATEGORY_ID);
            }
        }

        // 初期化
        if (null != savedInstanceState) {
            String lastState = savedInstanceState.getString(STATE_TAB_LAST_STATE);
            // An empty or missing saved name falls back to MainTabShown; valueOf accepts the saved
            // value because it was written with name().
            tabState = BookmarkUtils.isNotEmpty(lastState) ? AnimationSequencer.TabState.valueOf(lastState) : AnimationSequencer.TabState.MainTabShown;
            String s = savedInstanceState.getString(STATE_TAB_CHANGER);
            changerState = BookmarkUtils.isNotEmpty(s) ? AnimationSequencer.Source.valueOf(s) : AnimationSequencer.Source.Anyone;
        }
        splashView = findViewById(R.id.splash);

        // The splash and the hidden action bar stay until refresh is called.
        if (isOpening) {
            getSupportActionBar().hide();
            splashView.setVisibility(View.VISIBLE);
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_ROOT_LAUNCH);
        } else {
            getSupportActionBar().show();
        }

        this.tabHost = (MainFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        // Two listeners are set: one through MainFragmentTabHost's own interface, and the standard
        // TabHost listener that handles ownership and the action bar view.
        tabHost.setOnTabChangeListener(new TabListener());
        tabHost.setOnTabChangedListener(new TabChangeHandler());

        this.noticeBar = (NoticeBarLayout)findViewById(R.id.notice_button);
        findViewById(R.id.notice_button_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UrlRouter.route(MainActivity.this, getString(R.string.notice_url)));
            }
        });
        tabHost.setNoticeBar(noticeBar);

        this.stateMachine = new AnimationSequencer();
        showAnimation = (TabAnimator) AnimatorFactory.create(this, R.anim.main_activity_tab_host_show);
        showAnimation.attachTo(tabHost);
        hideAnimation = (TabAnimator) AnimatorFactory.create(this, R.anim.main_activity_tab_host_hide);
        hideAnimation.attachTo(tabHost);

        // Each tab action gets its animator, so transitions to shown or hidden play the matching
        // animation on the tab host.
        stateMachine.register(AnimationSequencer.TabAction.ShowMainTab, showAnimation);
        stateMachine.register(AnimationSequencer.TabAction.HideMainTab, hideAnimation);

        // Restores a hidden tab host after recreation: the sequencer's state is set directly only
        // when no animator is running, and the hide animation is played either way.
        if (tabState.equals(AnimationSequencer.TabState.MainTabHidden)) {
            // the state can only be set directly while nothing is running
            if (stateMachine.currentAnimator == null) {
                stateMachine.currentState = AnimationSequencer.TabState.MainTabHidden;
            }
            hideAnimation.start();
        }
        setupTabs();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent createIntentForTab(Context context, TabType tabType) {
        Intent intent = createIntent(context);
        intent.putExtra(ACTION_TAB_NAME, tabType.name());
        return intent;
    }

    /**
     * A category link always opens on the Home tab, because the Home fragment is the one given the
     * category id.
     */
    public static Intent createIntentForCategory(Context context, CategoryType categoryType) {
        Intent intent = createIntent(context);
        intent.putExtra(ACTION_TAB_NAME, TabType.Home.name());
        intent.putExtra(ACTION_CATEGORY_ID, categoryType.getId());
        return intent;
    }

    public static Intent createOpeningIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_OPENING, true);
        return intent;
    }

    public static Intent createRestartIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(ACTION_RESTART, true);
        return intent;
    }

    @Override
    public void onResume() {
        // 通知を更新
        LineNotice.fetchNotices(false, badgeCallback);
        super.onResume();

        stateMachine.reset();
        if (pendingCategoryId != 0) {
            // The id is copied because the field is reset before the posted runnable runs, so a
            // category is delivered at most once.
            final long catId = pendingCategoryId;
            tabHost.post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getSupportFragmentManager();
                    HomeFragment fragment = (HomeFragment) fm.findFragmentByTag(TabType.Home.name());
                    if (fragment != null) {
                        fragment.selectCategoryById(catId);
                    }
                }
            });
            pendingCategoryId = 0;
        }
        if (!airplaneAlertShown) {
            int enabled = 0;
            try {
                // A missing setting is treated as airplane mode off.
                enabled = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
            } catch (Settings.SettingNotFoundException e) {
            }

            if (enabled != 0) {
                Bundle args = new Bundle();
                args.putCharSequence("title", getText(R.string.main_airplain_mode_alert_dialog_title_label));
                args.putCharSequence("message", getText(R.string.main_airplain_mode_alert_dialog_message_label));
                args.putCharSequence("positiveButton", getText(R.string.main_airplain_mode_alert_dialog_positive_button_label));
                args.putCharSequence("negativeButton", getText(R.string.main_airplain_mode_alert_dialog_negative_button_label));
                ChoiceDialogFragment f = new ChoiceDialogFragment();
                f.setArguments(args);
                // The arguments never contain cancelable, so the dialog is always cancelable.
                f.setCancelable(args.getBoolean("cancelable", true));
                // This tag is the one onDialogClick checks to recognize the alert.
                f.show(getSupportFragmentManager(), "airplainModeAlertDialog");
                airplaneAlertShown = true;
            }
        }
        resumed = true;
    }

    @Override
    public void setState(boolean show, AnimationSequencer.Source source, boolean immediate) {
        update(show ? AnimationSequencer.TabState.MainTabShown : AnimationSequencer.TabState.MainTabHidden, source, immediate);
    }

    @Override
    public void update(AnimationSequencer.TabState state, AnimationSequencer.Source source, boolean immediate) {
        boolean update = immediate;

        update = update ? true : changerState.equals(AnimationSequencer.Source.Anyone);
        update = update ? true : source.equals(changerState);

        if (update) {

            String message = tabState + " <-- " + state + " if resumed " + resumed + source + " ==? " + changerState;

            if (resumed) {
                // The transition is queued and started, and tabState records the requested state.
                stateMachine.transitionTo(state);
                stateMachine.startNext();
                tabState = state;
            }
        } else {

            String message = state + " is ignored because this is resuming " + resumed + source + " !=? " + changerState;

        }
    }

    @Override
    public void select(AnimationSequencer.Source source) {
        String message = changerState + " --> Anyone if equals " + source;
        if (changerState.equals(source)) {
            changerState = AnimationSequencer.Source.Anyone;
        }
    }

    @Override
    public void remove(AnimationSequencer.Source source) {

        String message = changerState + " --> " + source + " if resumed " + resumed;

        if (resumed) {
            changerState = source;
        }
    }

    @Override
    public void refresh() {
        if (isOpening) {
            getSupportActionBar().show();
            splashView.setVisibility(View.GONE);
            isOpening = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The current tab's fragment sees each key event first, and a true return stops the
        // activity's own dispatch.
        String currentTag = tabHost.getCurrentTabTag();
        ViewHost fragment = (ViewHost) getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    public class BadgeCountCallback implements NoticeCallback<UnifiedNotices> {
        /**
         * A successful update with a newCount sets the badge. On failure only the error message is
         * read, so the badge keeps its last value.
         */
        @Override
        public void onResult(boolean noticeUpdate, NoticeCallbackResult<UnifiedNotices> result) {
            if (noticeUpdate) {
                if (result.data.newCount != null) {
                    final int allCount = result.data.newCount.count;
                    setBadgeCount(allCount);
                }
            } else {
                Exception result1 = result.error;
                result1.getMessage();
            }
        }
    }

    private void setBadgeCount(int allCount) {
        // The badge is hidden for a count of 0 or when logged out; other counts, negative ones
        // included, are shown as text.
        if (allCount == 0 || !App.getInstance().isLoggedIn()) {
            badgeView.setVisibility(View.GONE);
        } else {
            if (!App.getInstance().isLoggedIn()) {
                return;
            }
            String str = Integer.toString(allCount);
            // Counts above 99 are capped, so 150 displays as "99".
            if (allCount > 99) {
                str = Integer.toString(99);
            }
            badgeView.setText(str);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        // Automatic notice refresh runs only between onStart and onStop.
        LineNotice.startAutoRefresh(5L);
        App.getGoogleAnalytics().reportActivityStart(this);
        super.onStart();
        // Needs statusIcon, which is set by the setupTabs call in onCreate, before onStart runs.
        updateMenuIcon();
    }

    @Override
    public void onStop() {
        LineNotice.stopAutoRefresh();
        App.getGoogleAnalytics().reportActivityStop(this);
        super.onStop();
    }

    public final void updateMenuIcon() {
        statusIcon.setImageLevel(App.getInstance().isLoggedIn() ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes from fragments carry their index in the upper 16 bits
        if ((requestCode >> 16) != 0) {
            if ((requestCode & 0xffff) == REQUEST_CODE_MARK_ITEM_EDIT && resultCode == RESULT_OK) {
                setupTabs();
            }
        } else {
            if (requestCode == REQUEST_CODE_MARK_ITEM_EDIT) {
                setupTabs();
            }
        }


        updateMenuIcon();
    }

    @Override
    public void onResumeFragments() {
        StringUtils.newBuilder("onResumeFragments").append(tabState).append(changerState).toString();
        boolean bookmarkPreview = changerState.equals(AnimationSequencer.Source.BookmarkImagePreview);

        remove(AnimationSequencer.Source.MainActivity);

        super.onResumeFragments();

        remove(AnimationSequencer.Source.Anyone);

        if (bookmarkPreview && tabState.equals(AnimationSequencer.TabState.MainTabHidden)) {
            setState(false, AnimationSequencer.Source.MainActivity, false);
        } else {
            setState(true, AnimationSequencer.Source.MainActivity, false);
        }

        StringUtils.newBuilder("onResumeFragments end ").append(tabState).append(changerState).toString();
    }

    @Override
    public void onDialogCancel(ChoiceDialogFragment f) {
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (f != null && f instanceof BackPressHandler) {
            BackPressHandler handler = (BackPressHandler) f;
            if (!handler.handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDialogClick(ChoiceDialogFragment f, int which) {
        if ("airplainModeAlertDialog".equals(f.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startActivityForResult(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), REQUEST_CODE_SETTINGS);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(ACTION_RESTART)) {
                tabHost.setCurrentTab(0);
                setupTabs();
            }
            if (extras.containsKey(ACTION_TAB_NAME)) {
                String toSwitch = extras.getString(ACTION_TAB_NAME);
                tabHost.setCurrentTabByTag(toSwitch);
            }
            if (extras.containsKey(ACTION_CATEGORY_ID)) {
                pendingCategoryId = extras.getLong(ACTION_CATEGORY_ID);
            }
        }
    }

    @Override
    public void onPause() {
        StringUtils.newBuilder("onPause ").append(tabState).append(" --> ").append(stateMachine.getTargetState()).toString();

        super.onPause();

        tabState = stateMachine.getTargetState();
        stateMachine.cancel();
        resumed = false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ACTION_TAB_NAME)) {
                String toSwitch = extras.getString(ACTION_TAB_NAME);
                tabHost.setCurrentTabByTag(toSwitch);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        StringUtils.newBuilder("onSaveInstanceState ").append(tabState).append(changerState).toString();
        outState.putString(STATE_TAB_LAST_STATE, tabState.name());
        outState.putString(STATE_TAB_CHANGER, changerState.name());
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_OPENING, false);
    }

    public class TabChangeHandler implements TabHost.OnTabChangeListener {
        /**
         * Each tab claims control of visibility for its own Source. Settings also forces the tab
         * host to be shown, and any other id gives control to MainActivity. The action bar view is
         * re-attached in a posted runnable.
         */
        @Override
        public void onTabChanged(final String tabId) {
            if (tabId.equalsIgnoreCase(TabType.Bookmark.name())) {
                remove(AnimationSequencer.Source.BookmarkMain);
            } else if (tabId.equalsIgnoreCase(TabType.Home.name())) {
                remove(AnimationSequencer.Source.HomeMain);
            } else if (tabId.equalsIgnoreCase(TabType.Settings.name())) {
                remove(AnimationSequencer.Source.MainActivity);
                setState(true, AnimationSequencer.Source.MainActivity, false);
            } else {
                remove(AnimationSequencer.Source.MainActivity);
            }
            tabHost.post(new Runnable() {

                @Override
                public void run() {
                    attachTabActionBarView(MainActivity.this, tabId);
                }
            });
        }
    }

    /**
     * Constant names double as tab tags and as intent extra values; TabChangeHandler compares them
     * ignoring case.
     */
    public static enum TabType {
        Home,
        Bookmark,
        Settings,
    }

}
