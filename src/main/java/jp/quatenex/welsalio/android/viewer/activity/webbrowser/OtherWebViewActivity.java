/*
 * Shows a web page in a BridgeWebView, with a header (star, share, close) and a footer (back,
 * forward, reload), plus a progress overlay and a connection-error screen with a retry button.
 * onCreate builds the web view first and then moves it into the inflated layout in place of a
 * dummy view. Page callbacks from the web view drive the progress bar, the enabled state of the
 * back and forward buttons, and the error screen through hasError and retryUrl. The star adds or
 * deletes a bookmark through async tasks, which set bookmarkId and the check mark only once the
 * server replies. A logged-out user is sent to a login guide, and an OK result from it adds the
 * bookmark; web history and error state go into the saved instance state, so a recreated screen
 * restores them instead of reloading the URL.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.web.BookmarkListener;
import app.web.BridgeWebView;
import app.welsalio.config.WelsalioUrls;
import app.media.TagEditFragment;
import app.task.bookmark.AddBookmarksTask;
import app.task.bookmark.DeleteBookmarksTask;
import ui.dialog.ChoiceDialogFragment;
import app.share.dialog.ShareDialogFragment;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkStartUpActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarkFrom;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.AddBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksRequest;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.DeleteBookmarksResponse;
import jp.quatenex.welsalio.android.viewer.ui.view.SlidingOutPaneDefaultSlidingLayout;

public class OtherWebViewActivity extends BookmarkListener
        implements BridgeWebView.ProgressListener, BridgeWebView.WebViewListener, ShareDialogFragment.Listener, ChoiceDialogFragment.Callback, TagEditFragment.OnTagEditListener {

    public static final String TAG = OtherWebViewActivity.class.getSimpleName();

    /**
     * Intent extra key for the URL to open, written by createIntent and read in onCreate; when it
     * is absent the base URL is loaded.
     */
    private static final String BUNDLE_KEY_URL = "bundle.key.url";

    private static final String BUNDLE_KEY_IS_ERROR = "bundle.key.isError";

    private static final String BUNDLE_KEY_RETRY_URL = "bundle.key.retryUrl";

    public SlidingOutPaneDefaultSlidingLayout slidingLayout;

    public View errorView;

    /**
     * Set by showConnectError and cleared only by the retry button; while true, onPageFinished
     * leaves the error screen showing.
     */
    public boolean hasError;

    public ProgressBar progressBar;

    public View progressLayout;

    /**
     * URL of the page that last failed, reloaded by the retry button; it survives recreation
     * through the saved instance state.
     */
    public String retryUrl;

    /**
     * Set once onCreate has put the web view into the layout; finish() checks it to choose between
     * closing the activity and sliding the pane out.
     */
    public boolean webViewAttached = false;

    public View shareButton;

    public View prevButton;

    public View nextButton;

    /**
     * Layout id of the space where the tag-edit UI is shown; each setTagEditVisible call in this
     * class passes it.
     */
    public int tagEditSpaceId;

    public View header;

    public CheckBox starCheckBox;

    /**
     * The static helpers below give inner classes and callers one-line access to the activity's
     * web view, progress overlay and bookmarkId.
     */
    public static void sendFlingBackEvent(OtherWebViewActivity activity) {
        App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventWebViewFlingBack(activity));
    }

    public static void reloadWebView(OtherWebViewActivity activity) {
        activity.webView.reload();
    }

    /**
     * Stores the id on the activity and returns the same value; AddBookmarkTask calls it after a
     * successful add.
     */
    public static Long setBookmarkId(OtherWebViewActivity activity, Long bookmarkId) {
        activity.bookmarkId = bookmarkId;
        return bookmarkId;
    }

    public static void updateProgressVisibility(OtherWebViewActivity activity, boolean isVisible) {
        activity.setProgressVisible(isVisible);
    }

    public static BridgeWebView getWebViewForPanel(OtherWebViewActivity activity) {
        return activity.webView;
    }

    public static BridgeWebView getWebViewForShare(OtherWebViewActivity activity) {
        return activity.webView;
    }

    public static BridgeWebView getWebViewForBack(OtherWebViewActivity activity) {
        return activity.webView;
    }

    public static BridgeWebView getWebViewForForward(OtherWebViewActivity activity) {
        return activity.webView;
    }

    // ◆◆◆override method◆◆◆

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 縦向き画面固定
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Fixes the screen to portrait on every API level except 26, where no orientation
            // request is made.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        CookieSyncManager.createInstance(this);

        // The web view is created and set up before setContentView, so history can be restored or
        // a load started before the layout exists.
        createWebView();
        initWebView();
        // Kept hidden at creation; the sliding layout shows it once it is given the web view
        // (setWebView).
        webView.setVisibility(View.GONE);

        // Intent から遷移先 URL を取得
        String url = WelsalioUrls.WELSALIO_BASE_URL;
        Intent intent = getIntent();
        // A URL passed through createIntent replaces the default base URL.
        if (intent.hasExtra(BUNDLE_KEY_URL)) {
            url = intent.getStringExtra(BUNDLE_KEY_URL);
        }

        if (savedInstanceState != null) {
            // ライフサイクルからの復旧の場合の復元処理
            webView.restoreState(savedInstanceState);
            this.hasError = savedInstanceState.getBoolean(BUNDLE_KEY_IS_ERROR);
            this.retryUrl = savedInstanceState.getString(BUNDLE_KEY_RETRY_URL);
        } else {
            // 通常起動の場合
            webView.loadUrl(url);
            this.hasError = false;
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_webview_other);

        this.header = (View) findViewById(R.id.header);
        this.header.setOnClickListener(new HeaderClickListener());

        this.starCheckBox = (CheckBox) findViewById(R.id.header_item_star);
        this.starCheckBox.setOnClickListener(new FavoriteClickListener());

        this.shareButton = (View) findViewById(R.id.header_item_share);
        this.shareButton.setOnClickListener(new ShareClickListener());
        findViewById(R.id.header_item_close).setOnClickListener(new CloseClickListener());

        this.prevButton = (View) findViewById(R.id.footer_item_prev);
        this.prevButton.setOnClickListener(new BackClickListener());
        this.nextButton = (View) findViewById(R.id.footer_item_next);
        this.nextButton.setOnClickListener(new ForwardClickListener());
        findViewById(R.id.footer_item_reflesh).setOnClickListener(new ReloadClickListener());

        updateStarCheck(false);

        this.slidingLayout = (SlidingOutPaneDefaultSlidingLayout) findViewById(R.id.sliding_layout);
        // The sliding layout is given the web view; the view was hidden just after creation and is
        // shown by this layout.
        this.slidingLayout.setWebView(this.webView);
        this.slidingLayout.setPanelSlideListener(new PanelSlideListener());

        // container comes from the superclass and is emptied here, so the web view is not left
        // attached to it before it is added below.
        container.removeAllViews();
        // ダミービューの親に WebView を差し替える
        View dummyView = findViewById(R.id.dummyForWebView);
        ViewGroup webViewParent = (ViewGroup) dummyView.getParent();
        // Takes out the dummy placeholder and puts the web view into that parent, where it takes
        // the dummy's place in the layout.
        webViewParent.removeAllViews();
        webViewParent.addView(webView);
        this.webViewAttached = true;

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webView.setBackgroundColor(getResources().getColor(R.color.webview_background));

        LayoutInflater inflater = LayoutInflater.from(this);
        // The web view's new parent also hosts the error screen and progress overlay; both are
        // added after the web view, so they draw on top of it.
        ViewGroup parent = (ViewGroup) webView.getParent();

        this.tagEditSpaceId = R.id.tag_edit_dummy_space;

        // エラー画面の初期化
        this.errorView = inflater.inflate(R.layout.error_connect, null);
        // Retry reloads retryUrl, the URL recorded by the most recent connection error.
        this.errorView.findViewById(R.id.retry_button).setOnClickListener(new RetryClickListener());
        this.errorView.setVisibility(View.GONE);
        this.errorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        parent.addView(this.errorView);

        // プログレスバーの初期化
        this.progressLayout = inflater.inflate(R.layout.progressbar_webview, null);
        this.progressLayout.setVisibility(View.GONE);
        this.progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        parent.addView(this.progressLayout);

        // The horizontal bar is looked up after the overlay has been added, so the lookup can also
        // reach views inside the overlay.
        this.progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);

        // Touching the page closes the tag-edit UI.
        webView.setOnTouchListener(new WebViewTouchListener());
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, OtherWebViewActivity.class);
        intent.putExtra(BUNDLE_KEY_URL, url);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cookie syncing runs only while the activity is in the foreground; onPause stops it
        // again.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();

        CookieSyncManager.getInstance().stopSync();
    }

    // ◆◆◆implement interface method◆◆◆

    /**
     * シェアダイアログの表示処理を行う
     */
    @Override
    public void onDialogShown(ShareDialogFragment dialog) {
        // Analytics
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_WEBVIEW_SHARE);
        // The share button stays selected while the dialog is shown, and onDialogHidden clears it.
        this.shareButton.setSelected(true);
    }

    /**
     * シェアダイアログの非表示処理を行う
     */
    @Override
    public void onDialogHidden(ShareDialogFragment dialog) {
        this.shareButton.setSelected(false);
    }

    @Override
    public final void setStarChecked(boolean isBookmarked) {
        // Forwards to updateStarCheck with a non-null value, so this only sets the check mark and
        // never disables the box.
        updateStarCheck(isBookmarked);
    }

    @Override
    public void onFavoriteStateChanged(boolean isLoggedIn) {
        // Logged out, the star is disabled until the next page starts.
        if (!isLoggedIn) {
            updateStarCheck(null);
        }
    }

    /**
     * 画面遷移の完了時の処理を記述する
     */
    @Override
    public void onPageFinished(String url) {
        // プログレスバーの表示をOFFする
        updateProgress(100);

        // ナビゲーションボタンの状態を変化させる
        updateNavigationButtons();

        // 表示していたプログレスバーを非表示にする
        setProgressVisible(false);

        // エラータグが表示されていないことを保障する
        if (!this.hasError) {
            // If an error was recorded during this load, the error screen is left visible even
            // though the page reports finished.
            this.errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(String url) {
        showConnectError(url);
    }

    @Override
    public void onReceivedError(String url) {
        showConnectError(url);
    }

    public final void showConnectError(String url) {
        // Shows the failure message; both load-error callbacks end up here.
        App.getDataManager().showResource(R.string.webview_connect_fail);

        // エラー画面を表示する
        this.errorView.setVisibility(View.VISIBLE);
        this.hasError = true;
        // The failing URL is kept so the retry button can load it again.
        this.retryUrl = url;
    }

    @Override
    public void onPageStarted(String paramString) {
        updateNavigationButtons();
        // Turns the star box back on at each page start, undoing a disable from
        // updateStarCheck(null).
        this.starCheckBox.setEnabled(true);

        setProgressVisible(true);
    }

    /**
     * プログレスバーの表示を有効化する
     */
    @Override
    public void enableProgressFeature() {
        // A window feature request only takes effect if it happens before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
     * プログレスのイベントを捕捉する
     */
    @Override
    public void onProgressChanged(int progress) {
        updateProgress(progress);
    }

    /**
     * ChoiceDialog のイベントを捕捉する
     */
    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int which) {
        // 利用なし
    }

    /**
     * ChoiceDialog のイベントを捕捉する
     */
    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {
        // 利用なし
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves web history together with the error flag and retry URL, under the same keys that
        // onCreate reads back.
        webView.saveState(outState);
        outState.putBoolean(BUNDLE_KEY_IS_ERROR, this.hasError);
        outState.putString(BUNDLE_KEY_RETRY_URL, this.retryUrl);
    }

    public final void updateNavigationButtons() {
        // Back and forward are enabled only when the web view has history in that direction; this
        // runs at page start and at page finish.
        if (webView.canGoBack()) {
            this.prevButton.setEnabled(true);
        } else {
            this.prevButton.setEnabled(false);
        }
        if (webView.canGoForward()) {
            this.nextButton.setEnabled(true);
        } else {
            this.nextButton.setEnabled(false);
        }
    }

    /**
     * Null means "unavailable" and disables the box. true or false only sets the check mark; a
     * disabled box is enabled again when the next page starts.
     */
    public void updateStarCheck(Boolean isActive) {
        // The null check comes first, so a disable never touches the check mark and setChecked
        // never enables the box.
        if (isActive == null) {
            this.starCheckBox.setEnabled(false);
        } else {
            this.starCheckBox.setChecked(isActive.booleanValue());
        }
    }

    /**
     * お気に入り登録の UI 処理とロジック処理を実行する(登録・削除)
     *
     * @param isAdd 追加なら true, 削除なら false
     */
    public final void updateBookmark(boolean isAdd) {
        if (isAdd) {
            // Analytics
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_ADD);
            // The bookmark is made for the URL the web view shows right now, not for the URL it
            // was opened with.
            String targetUrl = webView.getUrl();

            // お気に入り処理
            AddBookmarksRequest.Bookmark bookmark = new AddBookmarksRequest.Bookmark(null, targetUrl);
            AddBookmarkFrom from = AddBookmarkFrom.APP;
            AddBookmarksRequest request = new AddBookmarksRequest(bookmark, "APP");
            // The star is not changed here; AddBookmarkTask sets it once the server replies.
            new AddBookmarkTask().execute(request);
        } else {
            // Analytics
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_REMOVE);

            // もし BookmarkID が無ければ何もしない
            if (bookmarkId == null) {
                return;
            }

            // Deletes only the single id from the last successful add; for example, after an add
            // that returned id 42 the request carries {42}.
            long[] bookmarkIds = new long[] {this.bookmarkId};

            DeleteBookmarksRequest request = new DeleteBookmarksRequest(bookmarkIds, null);
            new DeleteBookmarkTask().execute(request);
        }
    }

    public final void setProgressVisible(boolean isVisible) {
        // Toggles the full overlay; the horizontal bar inside it is handled separately by
        // updateProgress.
        this.progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // ◆◆◆inner classes◆◆◆

    public class PanelSlideListener implements SlidingOutPaneDefaultSlidingLayout.PanelSlideCallback {
    }

    public final void updateProgress(int progress) {
        // Any value of 100 or above counts as finished. onPageFinished calls this while the
        // overlay is still visible, so the bar is first filled to 100 and given the fade-out
        // before being hidden; called after the overlay is gone, it just hides the bar.
        if (progress >= 100) {
            // ローディングの操作についての分岐処理である
            if (this.progressLayout.getVisibility() == View.VISIBLE) {
                this.progressBar.setProgress(100);
                Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
                this.progressBar.setAnimation(outAnimation);
            }
            this.progressBar.setVisibility(View.GONE);
        } else {
            // During loading, for example at 40, a hidden bar is shown again and set to 40.
            if (View.GONE == this.progressBar.getVisibility()) {
                this.progressBar.setVisibility(View.VISIBLE);
            }

            this.progressBar.setProgress(progress);
        }
    }

    public final class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View paramView) {
            // Tapping the header scrolls the page to the top.
            webView.pageUp(true);
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no back history the back button closes the screen, through the overridden
            // finish().
            if (getWebViewForBack(OtherWebViewActivity.this).canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    public class ForwardClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Does nothing when there is no forward history.
            if (getWebViewForForward(OtherWebViewActivity.this).canGoForward()) {
                webView.goForward();
            }
        }
    }

    /**
     * OnClickListener for the reload button.
     */
    public class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reloads the current page, going through the static helper.
            reloadWebView(OtherWebViewActivity.this);
        }
    }

    /**
     * お気に入りボタンの UI、処理を担う
     */
    public class FavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicking a CheckBox has already toggled it before this listener runs, so isChecked()
            // holds the state the user asked for.
            boolean isLogedIn = App.getInstance().isLoggedIn();
            if (isLogedIn) {
                final OtherWebViewActivity context = OtherWebViewActivity.this;
                // The box is put back to its old state and the request sent; the task's reply then
                // sets the mark. For example, an unchecked star tapped reads true here, is reset
                // to false, and an add is requested.
                if (context.starCheckBox.isChecked()) {
                    context.starCheckBox.setChecked(false);
                    context.updateBookmark(true);
                } else {
                    context.starCheckBox.setChecked(true);
                    context.updateBookmark(false);
                }
            } else {
                // A logged-out tap leaves the star unchecked and opens the login guide;
                // onActivityResult adds the bookmark when request 1000 returns OK.
                starCheckBox.setChecked(false);
                // ログインへ案内する
                OtherWebViewActivity activity = OtherWebViewActivity.this;
                Intent intent = BookmarkStartUpActivity.createIntent(activity);
                activity.startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * シェアボタンをクリックした際の処理を担う
     */
    public class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The page title and the current URL are passed, the URL twice.
            ShareDialogFragment
                    .newInstance(getWebViewForShare(OtherWebViewActivity.this).getTitle(), webView.getUrl(), webView.getUrl())
                    .show(getSupportFragmentManager().beginTransaction(), "tag.dialog.share");
        }
    }

    public class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    public class WebViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // WebViewイベント捕捉イベントリスナー
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the first touch of a gesture closes the tag-edit UI.
                OtherWebViewActivity.this.setTagEditVisible(false, tagEditSpaceId);
            }
            // Returning false leaves the event unconsumed, so the web view still handles scrolling
            // and taps.
            return false;
        }

    }

    /**
     * 接続エラー時の再接続処理
     */
    public class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the flag before loading, so when the retry finishes without a new error,
            // onPageFinished hides the error screen.
            hasError = false;
            webView.loadUrl(retryUrl);
        }
    }

    public class AddBookmarkTask extends AddBookmarksTask {
        @Override
        public void onPreExecute() {
            // Shows the progress overlay while the add request runs; onPostExecute hides it on
            // both success and failure.
            updateProgressVisibility(OtherWebViewActivity.this, true);

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(AddBookmarksResponse response) {
            // A null or invalid response counts as a failure: a failure toast is shown and the
            // star is unchecked.
            if (response == null || !response.isValid()) {
                if (response != null) {
                    String tag = OtherWebViewActivity.TAG;
                    response.getResultCode();
                    response.getStatusCode();
                    response.getResultMessage();
                }

                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.webview_favorite_register_failed), Toast.LENGTH_SHORT).show();

                updateStarCheck(false);
            } else {
                // Takes the bookmark id from the first result; for example, a first result with id
                // 42 makes bookmarkId 42, which later deletes and tag edits use.
                OtherWebViewActivity.setBookmarkId(OtherWebViewActivity.this, Long.valueOf(response.getResult().getResults()[0].getBookmark().getBookmarkId()));

                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.webview_favorite_register_success), Toast.LENGTH_SHORT).show();

                updateStarCheck(true);

                // After a successful add the tag-edit UI is opened so the user can tag the new
                // bookmark.
                setTagEditVisible(true, tagEditSpaceId);
            }

            updateProgressVisibility(OtherWebViewActivity.this, false);

            super.onPostExecute(response);
        }
    }

    public class DeleteBookmarkTask extends DeleteBookmarksTask {
        @Override
        public void onPreExecute() {
            updateProgressVisibility(OtherWebViewActivity.this, true);

            // Any open tag-edit UI is closed before the bookmark is removed.
            setTagEditVisible(false, tagEditSpaceId);

            super.onPreExecute();
        }

        @Override
        public void onPostExecute(DeleteBookmarksResponse response) {
            // Starts out true, so a failed delete leaves the star checked and only a valid
            // response unchecks it; bookmarkId is left as it was.
            boolean isBookmarked = true;

            if (response == null || !response.isValid()) {
                if (response != null) {
                    String tag = OtherWebViewActivity.TAG;
                    response.getResultCode();
                    response.getStatusCode();
                    response.getResultMessage();
                }

                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.webview_favorite_register_failed), Toast.LENGTH_SHORT).show();
            } else {
                isBookmarked = false;
            }

            updateStarCheck(isBookmarked);

            OtherWebViewActivity.updateProgressVisibility(OtherWebViewActivity.this, false);

            super.onPostExecute(response);
        }
    }

    @Override
    public void finish() {
        // With the web view attached, the activity closes with a slide animation; otherwise the
        // tag-edit UI is closed and the pane slides out while the activity stays open.
        if (this.webViewAttached) {
            super.finish();
            overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
        } else {
            setTagEditVisible(false, tagEditSpaceId);
            this.slidingLayout.slideOut();
        }
    }

    @Override
    public void onTagEditRequested() {
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_TAG);

        setTagEditVisible(false, tagEditSpaceId);

        // Tags are edited for the bookmarkId from the last successful add, if there is one.
        if (bookmarkId != null) {
            Intent intent = TagListActivity.createBookmarkIntent(this, bookmarkId);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the login guide started from the star, and success there adds the
        // bookmark. Request 2000 removes it.
        if (1000 == requestCode && resultCode == RESULT_OK) {
            updateBookmark(true);
        } else if (2000 == requestCode && resultCode == RESULT_OK) {
            updateBookmark(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch straight to the default dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
