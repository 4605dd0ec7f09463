/*
 * Hosts an inherited web view as a web screen and adds an action bar with a favorite star, share,
 * search, overflow menu and home buttons. onCreate builds the action bar and three overlays
 * (tag-edit dummy space, progress and connection error), then either restores the saved back stack
 * or loads the start URL. Page callbacks drive the progress overlay and the isError/retryUrl pair,
 * which is saved and restored across recreation. Star taps go through toggleFavorite, which a
 * request-in-progress flag guards, and it starts add or delete tasks. Their results set the star
 * and send a javascript: message to the page. Overflow item ids 1 to 7 and the request codes 1000,
 * 2000 and 3000 are matched in moreItemClickListener and onActivityResult.
 */
package app.welsalio.fetch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkStartUpActivity;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import jp.quatenex.welsalio.android.viewer.activity.search.SearchActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.activity.visitpagehistory.VisitPageHistoryActivity;
import jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarkFrom;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkResponse;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.config.WelsalioUrls;
import app.media.TagEditFragment;
import app.push2.GcmRegistrationTask;
import app.push2.PushTutorialFragment;
import app.share.dialog.ShareDialogFragment;
import app.task.bookmark.AddBookmarksTask;
import app.task.bookmark.CheckBookmarkTask;
import app.task.bookmark.DeleteBookmarksTask;
import app.web.BookmarkListener;
import app.web.BridgeWebView;
import app.web.PageType;
import app.webbridge.EventParser;
import app.webbridge.JsBridge;
import ui.widget.OverflowMenuPopup;
import ui.widget.SwipeGestureDetector;
import ui.dialog.ChoiceDialogFragment;

/**
 * Web画面の共通処理.
 */
public abstract class WebViewActivityBase extends BookmarkListener implements BridgeWebView.PageListener, TagEditFragment.OnTagEditListener, ShareDialogFragment.Listener,
        ChoiceDialogFragment.Callback, PushTutorialFragment.PushTutorialListener, BridgeWebView.FavoriteListener {
    public static final String TAG = WebViewActivityBase.class.getSimpleName();

    /**
     * Overflow items for logged-out users. The long ids are the values moreItemClickListener
     * switches on, so login (5) appears here and settings (4) only in the logged-in array. These
     * arrays are static and mutable, so every instance shares them, and the array order is the
     * display order.
     */
    public static OverflowMenuItem[] loggedOutMenuItems = {new OverflowMenuItem(1L, R.drawable.etc_menu_home, R.string.welsalio_web_view_more_items_home),
            new OverflowMenuItem(2L, R.drawable.etc_menu_fav, R.string.welsalio_web_view_more_items_bookmark),
            new OverflowMenuItem(3L, R.drawable.etc_menu_history, R.string.welsalio_web_view_more_items_visit_page_history),
            new OverflowMenuItem(5L, R.drawable.etc_menu_login, R.string.welsalio_web_view_more_items_login),
            new OverflowMenuItem(6L, R.drawable.etc_menu_update, R.string.welsalio_web_view_more_items_refresh),
            new OverflowMenuItem(7L, R.drawable.etc_menu_mypage, R.string.settings_option_push)};

    /**
     * Logged-in counterpart of loggedOutMenuItems: the entries match except that settings (4)
     * takes the place of login (5).
     */
    public static OverflowMenuItem[] loggedInMenuItems = {new OverflowMenuItem(1L, R.drawable.etc_menu_home, R.string.welsalio_web_view_more_items_home),
            new OverflowMenuItem(2L, R.drawable.etc_menu_fav, R.string.welsalio_web_view_more_items_bookmark),
            new OverflowMenuItem(3L, R.drawable.etc_menu_history, R.string.welsalio_web_view_more_items_visit_page_history),
            new OverflowMenuItem(4L, R.drawable.etc_menu_mypage, R.string.welsalio_web_view_more_items_settings),
            new OverflowMenuItem(6L, R.drawable.etc_menu_update, R.string.welsalio_web_view_more_items_refresh),
            new OverflowMenuItem(7L, R.drawable.etc_menu_mypage, R.string.settings_option_push)};

    /**
     * URL of the page whose load last failed, stored by showConnectError and reloaded by
     * RetryClickListener. It is written to and read from the state bundle under
     * "bundle.key.retryUrl".
     */
    public String retryUrl;
    /**
     * True from showConnectError until the retry button is tapped. While it is set, onPageFinished
     * leaves the error view showing, so a page that finishes loading after a failure does not hide
     * the error.
     */
    public boolean isError;

    public View progressView;
    public View errorView;
    public View shareButton;
    public View moreButton;
    public ListPopupWindow moreMenuPopup;
    public View actionBarView;
    public CheckBox favoriteCheckBox;
    public View tagEditDummyView;
    public int dummySpaceId;
    /**
     * Receives every touch through dispatchTouchEvent. It is assigned late in onCreate, which is
     * why dispatchTouchEvent checks it for null.
     */
    public SwipeGestureDetector flingDetector;

    /**
     * Set by toggleFavorite before it starts a task, and cleared in each task's onPostExecute or
     * when a delete cannot be built. While it is set, further star actions are ignored.
     */
    public boolean favoriteRequestInProgress;
    /**
     * True only between onStart and onStop.
     */
    public boolean isStarted;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CookieSyncManagerを生成する
        CookieSyncManager.createInstance(this);

        // webView and container are used immediately after these two calls, so both must be ready
        // once they return.
        initWebView();
        initViews();

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSupportMultipleWindows(true);

        // The "url" extra overrides the base URL. It is used only on a fresh start, because a
        // saved state restores the back stack instead.
        String url = WelsalioUrls.WELSALIO_BASE_URL;
        final Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }

        // On recreation the restored back stack takes the place of loading the URL, so the
        // intent's URL is not loaded again. The error flag and retry URL come back under the same
        // keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            // WebViewの状態を復元する(バックスタックなど)
            webView.restoreState(savedInstanceState);

            // isErrorなどを復元する
            isError = savedInstanceState.getBoolean("bundle.key.isError");
            retryUrl = savedInstanceState.getString("bundle.key.retryUrl");
        } else {
            // 開始URLを読み込む
            webView.loadUrl(url);
        }

        // ActionBar を設定する
        final ActionBar actionBar = getSupportActionBar();
        final LayoutInflater inflater = getLayoutInflater();
        final View customNav = inflater.inflate(R.layout.actionbar_webview_common, null);
        BookmarkUtils.setupCustomActionBar(actionBar, customNav);
        // All action bar buttons are looked up inside this custom view. A tap on the view itself
        // calls pageUp(true), which scrolls the page to its top.
        actionBarView = actionBar.getCustomView();
        actionBarView.setOnClickListener(new PageUpClickListener());

        // お気に入り
        favoriteCheckBox = (CheckBox) actionBarView.findViewById(R.id.action_bar_item_star);
        favoriteCheckBox.setOnClickListener(new FavoriteClickListener());

        // 共有
        shareButton = actionBarView.findViewById(R.id.action_bar_item_share);
        shareButton.setOnClickListener(shareClickListener);

        // 検索
        final View search = actionBarView.findViewById(R.id.action_bar_item_search);
        search.setOnClickListener(searchClickListener);

        // その他
        moreButton = actionBarView.findViewById(R.id.action_bar_item_more);
        moreButton.setOnClickListener(moreClickListener);

        // ホーム
        final View homeButton = actionBarView.findViewById(R.id.action_bar_item_home);
        homeButton.setOnClickListener(new HomeClickListener());

        // The star starts unchecked until a bookmark check or a favorite action reports the real
        // state.
        setStarChecked(false);

        // タグ編集用のダミービュー
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        tagEditDummyView = layoutInflater.inflate(R.layout.tag_edit_dummy, null);
        // addViewToParent attaches the overlay to the container's parent, not to the container.
        // The overlays therefore sit beside the web view and are not removed when onPause and
        // onResume empty the container.
        addViewToParent(container, tagEditDummyView);
        // Id of the space that setTagEditVisible shows or hides. Every call in this class passes
        // it.
        dummySpaceId = R.id.tag_edit_dummy_space;

        // プログレス表示
        progressView = layoutInflater.inflate(R.layout.progressbar_webview, null);
        progressView.setVisibility(View.GONE);
        addViewToParent(container, progressView);

        // 接続エラー
        errorView = layoutInflater.inflate(R.layout.error_connect, null);
        // The retry button reloads retryUrl. The error view stays hidden until showConnectError
        // reveals it.
        errorView.findViewById(R.id.retry_button).setOnClickListener(new RetryClickListener());
        errorView.setVisibility(View.GONE);
        addViewToParent(container, errorView);

        // フリックで戻る操作を検出する
        flingDetector = SwipeGestureDetector.create(this, new FlingBackListener(), BookmarkUtils.getDisplaySize(this).x);

        // WebViewで指がタッチされたら、ダミースペースを隠す
        webView.setOnTouchListener(new WebViewTouchListener());

        // 背景色を指定する
        webView.setBackgroundColor(getResources().getColor(R.color.webview_background));
    }

    /**
     * Push通知チュートリアルへの対応.
     */
    @Override
    public void onPositive(final String tag) {
        // Dismisses the tutorial found by its tag, then starts push registration.
        // dismissAllowingStateLoss lets this run even after state has been saved, and the null
        // check covers a fragment that is already gone.
        final PushTutorialFragment fragment = (PushTutorialFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        new GcmRegistrationTask().execute(this);
    }

    /**
     * Push通知チュートリアルへの対応.
     */
    @Override
    public void onNegative(final String tag) {
        // Declining only dismisses the tutorial, and no registration task is started.
        final PushTutorialFragment fragment = (PushTutorialFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 表示中のページのお気に入り状態を設定する.
     */
    @Override
    public final void setStarChecked(final boolean favorite) {
        // Delegates to setFavoriteChecked with a non-null value, which sets the checked state but
        // never changes whether the box is enabled.
        setFavoriteChecked(favorite);
    }

    @Override
    public void onFavoriteStateChanged(final boolean enabled) {
        // Only the disabling case acts here. A value of true leaves the box as it is, because
        // onPageStarted is what enables it again for each new page.
        if (!enabled) {
            setFavoriteChecked(null);
        }
    }

    public final void setFavoriteChecked(final Boolean favorite) {
        // Null disables the box and keeps its checked state. A non-null value sets the checked
        // state and leaves the enabled state alone.
        if (favorite == null) {
            favoriteCheckBox.setEnabled(false);
        } else {
            favoriteCheckBox.setChecked(favorite);
        }
    }

    /**
     * 状態を保存させる.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The web view's back stack and the two error fields go into the same bundle that onCreate
        // restores from, so the key strings must match in both places.
        super.onSaveInstanceState(outState);

        // 状態を保存する
        webView.saveState(outState);
        outState.putBoolean("bundle.key.isError", isError);
        outState.putString("bundle.key.retryUrl", retryUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // CookieSyncManagerの同期を停止する
        CookieSyncManager.getInstance().stopSync();

        final String url = webView.getUrl();
        // On API levels above 18, when shouldDetachWebView is false, the container is emptied
        // after sliding_duration milliseconds. The web view is therefore detached only once the
        // slide-out animation has had time to play.
        if (Build.VERSION.SDK_INT > 18 && !shouldDetachWebView()) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // スライドアニメーションの後にWebViewを外す
                    container.removeAllViews();
                }
            }, getResources().getInteger(R.integer.sliding_duration));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // CookieSyncManagerの同期を開始する
        CookieSyncManager.getInstance().startSync();

        final String url = webView.getUrl();
        // Mirrors onPause by emptying the container before re-adding the web view. addView throws
        // when a child already has a parent, so the view must come out of the container before it
        // is added again.
        if (Build.VERSION.SDK_INT > 18 && !shouldDetachWebView()) {
            container.removeAllViews();
            container.addView(webView);
        }
    }

    @Override
    public void onPageStarted(final String url) {
        // The progress overlay shown here is hidden again in onPageFinished.
        showProgress(true);
        // A new page starts with a usable star; a failed check or IS_FAVABLE false disables it.
        favoriteCheckBox.setEnabled(true);
    }

    @Override
    public void onPageError(String url) {
        showConnectError(url);
    }

    @Override
    public void onPageFinished(final String url) {
        // The error view is hidden on a finished load only when no error is pending, because
        // isError keeps it visible until the user retries.
        showProgress(false);
        // エラー中でなければエラー表示を隠す
        if (!isError) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * trueを返すと、{@link #onPause}・{@link #onResume}でWebViewの付け外しを行わない.
     */
    public abstract boolean shouldDetachWebView();

    @Override
    public void onLoadFailed(final String url) {
        // Failed loads reported through this callback go through the same path as onPageError.
        showConnectError(url);
    }

    @Override
    public void onPageProgress(int progress) {}

    public final void showConnectError(final String url) {
        // Shows the failure message, reveals the error overlay and stores the URL for retry.
        // Setting isError keeps onPageFinished from hiding the overlay.
        App.getDataManager().showResource(R.string.webview_connect_fail);
        errorView.setVisibility(View.VISIBLE);
        retryUrl = url;
        isError = true;
    }

    public final void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Every touch is passed to the swipe detector before normal dispatch, so a swipe is seen
        // even over the web view. The detector's result is ignored, so children still receive the
        // event.
        if (flingDetector != null) {
            flingDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 閉じるときにスライドアニメーションを適用する.
     */
    @Override
    public void finish() {
        // The slide-out transition is applied right after finish(). openMainScreen and the
        // swipe-back path both end here.
        super.finish();
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    public final class PageUpClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            webView.pageUp(true);
        }
    }

    public class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The CheckBox has already toggled itself when onClick runs. If a logged-out user taps
            // an unchecked star, the box is now checked, so it is reset to unchecked and
            // toggleFavorite(true) adds the page. A logged-out user gets the star reset and the
            // startup screen opened with request code 1000, and RESULT_OK from that screen then
            // triggers the add in onActivityResult.
            if (App.getInstance().isLoggedIn()) {
                setTagEditVisible(false, dummySpaceId);
                if (favoriteCheckBox.isChecked()) {
                    favoriteCheckBox.setChecked(false);
                    toggleFavorite(true);
                } else {
                    favoriteCheckBox.setChecked(true);
                    toggleFavorite(false);
                }
            } else {
                favoriteCheckBox.setChecked(false);
                startActivityForResult(BookmarkStartUpActivity.createIntent(WebViewActivityBase.this), 1000);
            }
        }
    }

    public class HomeClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Goes back to the main screen on the home tab and closes this screen.
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_BACK_HOME);
            openMainScreen(MainActivity.TabType.Home);
        }
    }

    public class FlingBackListener implements SwipeGestureDetector.OnSwipeListener {
        @Override
        public void onSwipe() {
            // flingBlocked, an inherited flag, suppresses swipe-to-close.
            if (!flingBlocked) {
                App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventWebViewFlingBack(WebViewActivityBase.this));
                finish();
            }
        }
    }

    public class WebViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The dummy space is hidden only on the first finger-down. Returning false lets the
            // web view handle the touch as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // ダミースペースを隠す
                setTagEditVisible(false, dummySpaceId);
            }
            return false;
        }
    }

    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // isError is cleared before reloading so onPageFinished can hide the error view. If
            // the retry fails too, showConnectError sets it again.
            isError = false;
            webView.loadUrl(retryUrl);
        }
    }

    @Override
    public void onTagEditRequested() {
        // The tag list opens only when a bookmark id is known. BookmarkCheckTask and
        // AddBookmarkTask are the places in this class that set it.
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_BOOKMARKTAG_CLICK);
        setTagEditVisible(false, dummySpaceId);
        if (bookmarkId != null) {
            startActivity(TagListActivity.createBookmarkIntent(this, bookmarkId));
        }
    }

    public class BookmarkCheckTask extends CheckBookmarkTask {
        @Override
        public void onPostExecute(final CheckBookmarkResponse checkBookmarkResponse) {
            // For a null or invalid response, a logged-out user causes an early return that leaves
            // the favorite state and bookmark id unchanged. A logged-in user gets the favorite
            // state set to null and the bookmark id cleared. A valid response supplies both the id
            // and the favorite flag.
            Long bookmarkId = null;
            if (checkBookmarkResponse == null || !checkBookmarkResponse.isValid()) {
                // 未ログインなら何もしない
                if (!App.getInstance().isLoggedIn()) {
                    return;
                }

                if (checkBookmarkResponse != null) {
                    checkBookmarkResponse.getResultCode();
                    checkBookmarkResponse.getResultMessage();
                }

                setFavoriteState(null);
            } else {
                bookmarkId = checkBookmarkResponse.getResult().getBookmarkId();
                final boolean favorite = checkBookmarkResponse.getResult().getFavorite();
                setFavoriteState(favorite);
            }
            setBookmarkId(bookmarkId);
        }
    }

    public final void toggleFavorite(boolean favorite) {
        // true adds the current page and false removes it. A call made while a request is running
        // is dropped, and the URL is read when the call is made.
        if (favoriteRequestInProgress) {
            return;
        }
        final String url = webView.getUrl();
        favoriteRequestInProgress = true;
        if (favorite) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_FAVORITE_ON);
            // The star is held at the opposite of the target until the task reports back. For an
            // add it stays unchecked here, and AddBookmarkTask checks it only on success.
            favoriteCheckBox.setChecked(false);
            final AddBookmarksRequest.Bookmark bookmark = new AddBookmarksRequest.Bookmark(Bookmark.BookmarkType.LINK, url);
            final AddBookmarkFrom appType = AddBookmarkFrom.APP;
            final AddBookmarksRequest request = new AddBookmarksRequest(bookmark, appType.name());
            final AddBookmarksTask bookmarkTask = new AddBookmarkTask();
            bookmarkTask.execute(request);
        } else {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_FAVORITE_OFF);
            favoriteCheckBox.setChecked(true);
            DeleteBookmarksRequest request;
            // This depends on the declaration order of PageType. For ordinals 2, 4, 5 and 6 the
            // delete is keyed by the page URL, and every other type needs the bookmark id. With no
            // id, the request is dropped and the guard is cleared so later taps still work.
            final int pageType = PageType.fromUrl(url).ordinal();
            if (pageType == 2 || pageType == 4 || pageType == 5 || pageType == 6) {
                request = new DeleteBookmarksRequest(null, new String[]{url});
            } else {
                if (bookmarkId == null) {
                    favoriteRequestInProgress = false;
                    return;
                }
                request = new DeleteBookmarksRequest(new long[]{bookmarkId}, null);
            }
            final DeleteBookmarkTask bookmarkTask = new DeleteBookmarkTask();
            bookmarkTask.execute(request);
        }
    }

    public class AddBookmarkTask extends AddBookmarksTask {
        @Override
        public void onPreExecute() {
            // Sets the flag again, although toggleFavorite has already set it, and shows the
            // progress overlay for the network call.
            favoriteRequestInProgress = true;
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(final AddBookmarksResponse response) {
            // The guard is cleared first so that success and failure both allow the next star tap.
            favoriteRequestInProgress = false;
            if (response == null || !response.isValid()) {
                if (response != null) {
                    response.getResultCode();
                    response.getResultMessage();
                }

                App.getDataManager().showResource(R.string.webview_favorite_register_failed);

                setFavoriteChecked(false);
            } else {
                // 追加した1つのしおりのIDを取得する
                bookmarkId = response.getResult().getResults()[0].getBookmark().getBookmarkId();

                App.getDataManager().showResource(R.string.webview_favorite_register_success);
                setFavoriteChecked(true);
                // The tag-edit space opens after a successful add so tags can be attached to the
                // new bookmark.
                setTagEditVisible(true, dummySpaceId);

                // ページ側にお気に入り数の増加を通知する
                final JSONObject message = new JSONObject();
                // With these keys and values, put does not throw in practice, because org.json
                // throws here only for a null key or a non-finite number. That is why the
                // exception is ignored.
                try {
                    message.put("eventType", "favorite");
                    message.put("increment", 1);
                } catch (JSONException e) {
                }
                // The JSON uses double quotes, so it fits inside the single-quoted JavaScript
                // string, for example
                // javascript:webViewBridge.handleMessageFromAPP('{"eventType":"favorite","increment":1}');
                webView.loadUrl(new StringBuilder("javascript:webViewBridge.handleMessageFromAPP('").append(message.toString())
                        .append("');").toString());
            }
            showProgress(false);
            super.onPostExecute(response);
        }
    }

    public class DeleteBookmarkTask extends DeleteBookmarksTask {

        @Override
        public void onPreExecute() {
            // The in-progress flag is not set here because toggleFavorite has already set it
            // before running this task.
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(final DeleteBookmarksResponse response) {
            // On failure the star goes back to checked, since the page is still a favorite. On
            // success it is unchecked and the page is told to decrement its count.
            favoriteRequestInProgress = false;
            if (response == null || !response.isValid()) {
                App.getDataManager().showResource(R.string.webview_favorite_unregister_failed);

                if (response != null) {
                    response.getResultCode();
                    response.getStatusCode();
                    response.getResultMessage();
                }

                setFavoriteChecked(true);
            } else {
                setFavoriteChecked(false);

                // ページ側にお気に入り数の減少を通知する
                final JSONObject message = new JSONObject();
                try {
                    message.put("eventType", "favorite");
                    // The value here is the string "-1", so the message reads "increment":"-1"
                    // with quotes, whereas the add path sends the number 1.
                    message.put("increment", "-1");
                } catch (JSONException e) {
                }
                webView.loadUrl(new StringBuilder("javascript:webViewBridge.handleMessageFromAPP('").append(message.toString())
                        .append("');").toString());
            }
            showProgress(false);
            super.onPostExecute(response);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isStarted = false;
    }

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_SHARE);
            setTagEditVisible(false, dummySpaceId);
            // The script passes SHARE_TITLE and SHARE_URL from the page, joined by a fixed marker,
            // through an alert that jsBridge captures. The callback receives that payload as its
            // result.
            jsBridge.loadWithCallback(webView, "javascript:alert('%s' + SHARE_TITLE + '#+=jfesTac6TkJeV#4=' + SHARE_URL);",
                    new JsBridge.Callback() {
                        @Override
                        public void onResult(final String type, final String payload) {
                            // The payload must split into exactly two parts, the title and the
                            // URL. For a title T and a URL U the dialog gets T, "T U" and U. Any
                            // other count shows the webview_favorite_register_failed message and
                            // no dialog opens.
                            final String[] pair = EventParser.splitPayload(payload);
                            if (pair.length != 2) {
                                App.getDataManager().showResource(R.string.webview_favorite_register_failed);
                                return;
                            }
                            ShareDialogFragment.newInstance(pair[0], pair[0] + " " + pair[1], pair[1])
                                    .show(getSupportFragmentManager().beginTransaction(), "tag.dialog.share");
                        }
                    });
        }
    };

    @Override
    public void onDialogShown(ShareDialogFragment dialogFragment) {
        // The share button stays selected while the share dialog is showing and is cleared in
        // onDialogHidden.
        shareButton.setSelected(true);
    }

    @Override
    public void onDialogHidden(ShareDialogFragment dialogFragment) {
        shareButton.setSelected(false);
    }

    @Override
    public void onDialogClick(final ChoiceDialogFragment dialog, final int familyCd) { }

    @Override
    public void onDialogCancel(final ChoiceDialogFragment dialog) {
    }

    /**
     * 親の{@link ViewGroup}に子Viewを追加する.
     */
    public final void addViewToParent(final View parent, final View child) {
        ((ViewGroup) parent.getParent()).addView(child);
    }

    public final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_SEARCH_CLICK);
            startActivity(SearchActivity.createIntent(WebViewActivityBase.this));
        }
    };

    public final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A new popup is built on every tap. The item set is chosen by the login state at the
            // moment of the tap, and the action bar's themed context is used. The more button
            // stays selected until moreDismissListener clears it.
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU);
            moreButton.setSelected(true);
            final ActionBar actionBar = getSupportActionBar();
            final Context actionBarThemeContext = actionBar.getThemedContext();
            final App application = App.getInstance();
            final MoreItemAdapter adapter = application.isLoggedIn()
                    ? new MoreItemAdapter(actionBarThemeContext, loggedInMenuItems)
                    : new MoreItemAdapter(actionBarThemeContext, loggedOutMenuItems);
            moreMenuPopup = new OverflowMenuPopup(actionBarThemeContext);
            moreMenuPopup.setAdapter(adapter);
            moreMenuPopup.setAnchorView(actionBarView.findViewById(R.id.action_bar_item_more));
            moreMenuPopup.setModal(true);
            moreMenuPopup.setOnItemClickListener(moreItemClickListener);
            moreMenuPopup.setOnDismissListener(moreDismissListener);
            moreMenuPopup.setVerticalOffset(0);
            moreMenuPopup.setHorizontalOffset(0);
            moreMenuPopup.show();
        }
    };

    public final AdapterView.OnItemClickListener moreItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // The popup is dismissed first. The id is then matched against the OverflowMenuItem
            // ids declared in the two menu arrays.
            moreMenuPopup.dismiss();
            switch ((int) id) {
                case 1:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_HOME);
                    openMainScreen(MainActivity.TabType.Home);
                    break;
                case 2:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_BOOKMARKLIST);
                    openMainScreen(MainActivity.TabType.Bookmark);
                    break;
                case 3:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_HISTORY);
                    startActivity(VisitPageHistoryActivity.createIntent(WebViewActivityBase.this));
                    break;
                case 4:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_SETTINGS);
                    openMainScreen(MainActivity.TabType.Settings);
                    break;
                case 5:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_LOGIN);
                    // Request code 3000 makes onActivityResult re-check the bookmark state after a
                    // successful login.
                    startActivityForResult(new Intent(WebViewActivityBase.this, LoginActivity.class), 3000);
                    break;
                case 6:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_RERLESH);
                    webView.reload();
                    break;
                case 7:
                    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_MENU_PUSH_SETTINGS);
                    startActivity(PushSettingActivity.createIntent(WebViewActivityBase.this));
                    // Push settings open and the current page reloads immediately, without waiting
                    // for the settings screen to return.
                    webView.reload();
                    break;
            }
        }
    };

    public final PopupWindow.OnDismissListener moreDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            moreButton.setSelected(false);
        }
    };

    public final void openMainScreen(final MainActivity.TabType startTab) {
        // Starting the main activity and then calling finish() means this screen closes with the
        // slide-out transition.
        App.startMainActivity(this, startTab);
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 1000 (the login prompt from a star tap) adds a favorite, 2000 removes one, and 3000
        // (login from the menu) re-checks the current URL. Only RESULT_OK acts, and every result
        // still reaches super.
        if (1000 == requestCode && RESULT_OK == resultCode) {
            toggleFavorite(true);
        } else if (2000 == requestCode && RESULT_OK == resultCode) {
            toggleFavorite(false);
        } else if (3000 == requestCode && RESULT_OK == resultCode) {
            // ログインしたら、しおりチェックし直し
            final BookmarkCheckTask task = new BookmarkCheckTask();
            task.execute(new CheckBookmarkRequest(webView.getUrl()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
