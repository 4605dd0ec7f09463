/*
 * Web view for the works listing, placed beside a filter pane. onCreate defaults the "url" extra
 * to the works URL before the base onCreate reads it. It then swaps in its own layout, moves the
 * base's webView and errorView into the work_list container, and adds a WorksFilterFragment to the
 * filter slot if none is present. The fragment reports a new url through onFilterChanged, which
 * loads it into the same web view. onStart and onStop report the activity's start and stop to
 * analytics, and the works screen event is sent on each start.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import app.welsalio.config.WelsalioUrls;
import app.welsalio.fetch.WebViewActivityBase;
import app.welsalio.fetch.WorksFilterFragment;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class WelsalioWorksWebViewActivity extends WebViewActivityBase
        implements WorksFilterFragment.OnWorksFilterListener {

    @Override
    public boolean shouldDetachWebView() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base loads the intent's url (or restores the saved state): the works page.
        if (!getIntent().hasExtra("url")) {
            // Writes into the activity's own intent, so the base's later read of "url" sees this
            // default.
            getIntent().putExtra("url", WelsalioUrls.WELSALIO_WORKS_URL);
        }
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(R.layout.works_welsalio_action_bar);

        // This layout replaces the default one the base onCreate set. shouldDetachWebView()
        // returns true, so the base leaves the web view in this layout on pause and resume.
        this.setContentView(R.layout.activity_works_welsalio);
        ViewGroup layoutWorkView = (ViewGroup)findViewById(R.id.work_list);
        // A view can have only one parent; emptying the base container and detaching errorView
        // lets both be added again without addView throwing.
        container.removeAllViews();
        ((ViewGroup) errorView.getParent()).removeView(errorView);
        // Cleared first so work_list holds only webView followed by errorView, in that order.
        layoutWorkView.removeAllViews();
        layoutWorkView.addView(webView);
        layoutWorkView.addView(errorView);

        // Built on every onCreate but added only when no fragment has the tag; after recreation
        // the restored fragment is kept and this one is dropped.
        WorksFilterFragment fragment = new WorksFilterFragment();

        if (getSupportFragmentManager().findFragmentByTag("tag.fragment") == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.filter, fragment, "tag.fragment")
                    .show(fragment)
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the left-in/right-out animation replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onFilterChanged(String url) {
        // The filter's url replaces the page in the web view that was moved into work_list.
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        // Sent on every start, including a return from the background, not only on first creation.
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_WORK);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
