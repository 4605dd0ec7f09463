/*
 * Shows a list page in the shared web view and records each visit in the history. On a fresh
 * creation it looks up the stored visit for the start URL and, if that visit went beyond page 1,
 * posts OpenPageRunnable after 500 ms. Each finished page starts PageInfoFetchTask, and its result
 * is saved through VisitPageHistoryService with the current time. showResumeDialog stores a page
 * number in currentPage and asks the user; onPositive then reloads the URL at that page. A
 * first-time tutorial opens once, either after a page finishes or after the onPositive or
 * onNegative overloads that take an id.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import app.welsalio.fetch.WelsalioPageInfoTask;
import app.welsalio.fetch.OpenPageRunnable;
import app.welsalio.fetch.WebViewActivityBase;
import app.push2.PushTutorialFragment;
import app.task.history.VisitHistoryTask;
import app.format.UrlUtils;
import app.web.BridgeWebView;
import ui.dialog.ConfirmDialogFragment;

import java.util.Date;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;
import jp.quatenex.welsalio.android.viewer.repository.welsalio.WelsalioPageInfoResponse;
import jp.quatenex.welsalio.android.viewer.service.visithistory.VisitPageHistoryService;

public class WelsalioListWebViewActivity extends WebViewActivityBase
        implements BridgeWebView.BookmarkListener, ConfirmDialogFragment.Listener {

    public static final String TAG4 = WelsalioListWebViewActivity.class.getSimpleName();
    public static final String resumeTag = TAG4 + ".tag.resuming";
    /**
     * Carries the page number from showResumeDialog to onPositive; it stays 1 until the dialog is
     * shown.
     */
    public int currentPage = 1;

    @Override
    public void onPageProgress(int newProgress) {

    }

    @Override
    public void onPageStarted(String url) {
        showProgress(true);
    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);

        // Runs for every finished page, reloads included, so each one is fetched and may add a
        // history entry.
        new PageInfoFetchTask().execute(url);
        if(isStarted){
            getSupportFragmentManager();
            getWindow().getDecorView();
            PushTutorialFragment.markLaunchVersion();
            showTutorialIfFirstTime();
        }
    }

    public static Intent createIntent(Context context, String url){
    	Intent i = new Intent(context, WelsalioListWebViewActivity.class);
    	i.putExtra("url", url);
    	return i;
    }

    @Override
    public boolean shouldDetachWebView() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh launch that has a url extra checks the history; a recreated activity skips
        // the lookup, so the resume step is not repeated.
        if (savedInstanceState == null && getIntent().hasExtra("url")){
            PageHistoryLoadTask loadTask = new PageHistoryLoadTask();
            loadTask.execute(getIntent().getStringExtra("url"));
        }
    }

    public static void saveVisitHistory(final WelsalioListWebViewActivity activity,
            final VisitPageHistory history) {
        activity.startService(VisitPageHistoryService.newCreateIntent(activity, history));
    }

    public final void showTutorialIfFirstTime(){
        // The flag is cleared right after the tutorial starts, so it opens at most once even
        // though several methods call this.
        if (App.getPreferenceRepository().getWebBrowserIsFirstTime()) {
            Intent intent = new Intent(this, WelsalioListWebViewTutorialActivity.class);
            startActivity(intent);

            App.getPreferenceRepository().setWebBrowserIsFirstTime(false);
        }
    }

    public static void showResumeDialog(final WelsalioListWebViewActivity activity,
            final int pageNumber) {
    	App.getTracker().send(GoogleAnalyticsData.GA_EVENT_WEBVIEW_RESUMING);
        // Set before the dialog is shown so that onPositive, called later by the dialog, reads
        // this page.
        activity.currentPage = pageNumber;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg.title",
                activity.getString(R.string.welsalio_web_view_list_resuming_title));
        args.putString("arg.description",
                activity.getString(R.string.welsalio_web_view_list_resuming_message));
        args.putString("arg.positive",
                activity.getString(R.string.welsalio_web_view_list_resuming_positive));
        args.putString("arg.negative",
                activity.getString(R.string.welsalio_web_view_list_resuming_negative));
        fragment.setArguments(args);
        // Added under a tag so onPositive and onNegative can find and dismiss it;
        // commitAllowingStateLoss avoids the exception that a plain commit throws once the state
        // has been saved.
        ft.add(fragment, resumeTag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_WELSALIO_LIST);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }

    @Override
    public void onPositive() {
    	App.getTracker().send(GoogleAnalyticsData.GA_EVENT_WEBVIEW_RESUMING_POSITIVE);
        DialogFragment fragment = (ConfirmDialogFragment)getSupportFragmentManager()
                .findFragmentByTag(resumeTag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        String url = webView.getUrl();
        // The query is replaced by a single page parameter: with currentPage 3, the stripped URL
        // gets ?page=3 appended.
        url = UrlUtils.stripQuery(url);
        url = url + "?" + "page=" + currentPage;
        webView.loadUrl(url);
        // The toast is posted to the decor view with a 1000 ms delay and reads currentPage at the
        // moment it runs.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                App.getDataManager().showText(
                        currentPage + getString(R.string.resuming_done),
                        Toast.LENGTH_SHORT);
            }
        }, 1000);
    }

    @Override
    public void onNegative() {
    	App.getTracker().send(GoogleAnalyticsData.GA_EVENT_WEBVIEW_RESUMING_NEGATIVE);
        DialogFragment fragment = (ConfirmDialogFragment)getSupportFragmentManager()
                .findFragmentByTag(resumeTag);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPositive(final String id) {
        // These overloads that take an id run the base behaviour and then give the tutorial its
        // chance to open.
        super.onPositive(id);
        showTutorialIfFirstTime();
    }

    @Override
    public void onNegative(final String id) {
        super.onNegative(id);
        showTutorialIfFirstTime();
    }

    public class PageHistoryLoadTask extends VisitHistoryTask {

        public final WelsalioListWebViewActivity activity = WelsalioListWebViewActivity.this;

        public PageHistoryLoadTask() {}

		@Override
		public void onPostExecute(final Object result) {
		    VisitPageHistory visitPageHistory = (VisitPageHistory)result;
		    // Only a stored visit past page 1 triggers reopening; a null result or page 1 leaves
		    // the loaded page as it is.
		    if (visitPageHistory != null && visitPageHistory.getPage() > 1) {
		        Runnable runnable = new OpenPageRunnable(this, visitPageHistory);
                // The runnable receives this task, whose activity field points at the enclosing
                // activity, and runs 500 ms later on the main thread through the decor view.
                getWindow().getDecorView().postDelayed(runnable, 500);
		    }
		}
    }

    public class PageInfoFetchTask extends WelsalioPageInfoTask {
        public PageInfoFetchTask() {}

        @Override
        public void onPostExecute(final WelsalioPageInfoResponse response) {
            // A null response saves nothing. Otherwise every history field is copied from the
            // response, and the visit date is the current time in milliseconds since the epoch.
            if (response != null) {
                VisitPageHistory visitPageHistory = new VisitPageHistory();
                visitPageHistory.setWelsalioId(response.getWelsalioId());
                visitPageHistory.setPageType(response.getPageType());
                visitPageHistory.setPage(response.getPage());
                visitPageHistory.setThumnailImageUrl(response.getThumnailImageUrl());
                visitPageHistory.setTitle(response.getTitle());
                visitPageHistory.setUrl(response.getUrl());
                visitPageHistory.setVisitDate(new Date().getTime());

                saveVisitHistory(WelsalioListWebViewActivity.this, visitPageHistory);

            } else {
                String tag = TAG4;
            }
        }
    }
}
