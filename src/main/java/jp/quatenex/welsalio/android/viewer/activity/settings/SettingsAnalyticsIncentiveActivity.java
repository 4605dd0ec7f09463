/*
 * Builds an incentive screen with a headline amount taken from the launching intent, two tabs, and
 * two lists that share one pair of column headings. On creation it starts two independent load
 * tasks at once, each with its own listener, and shows one spinner that stays until both have
 * reported back. Each listener sets its own task field to null before calling onLoadDone, so the
 * task that just answered is never counted as running. The chosen tab survives recreation through
 * the saved state, and onDestroy cancels any load still pending.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsIncentiveListAdapter;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsIncentiveExpectLoadTask;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsIncentiveSettleLoadTask;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveExpectGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveSettleGetResponse;

/**
 * 成果物インセンティブ画面. Shows the expected amount passed by the settings tab (extra
 * R.string.analytics_intent_incentive_expected_value) and two lists: the expected incentive per
 * day and the settled incentive per month, one at a time.
 */
public class SettingsAnalyticsIncentiveActivity extends AppCompatActivity {

    public static final String TAG = SettingsAnalyticsIncentiveActivity.class.getSimpleName();

    public TextView expectedValueText;
    public TextView expectedTab;
    public TextView settleTab;
    public TextView dateColumn;
    public TextView valueColumn;
    public ListView expectedList;
    public ListView settleList;
    public View progress;

    public AnalyticsIncentiveListAdapter expectedAdapter;
    public AnalyticsIncentiveListAdapter settleAdapter;

    public AnalyticsIncentiveExpectLoadTask expectLoadTask;
    public AnalyticsIncentiveSettleLoadTask settleLoadTask;

    /** Which list is shown: true for the expected one. */
    public boolean showingExpected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BookmarkUtils.setupCustomActionBar(getSupportActionBar(),
                getLayoutInflater().inflate(R.layout.settings_incentive_action_bar, null));

        setContentView(R.layout.settings_incentive_activity);

        expectedValueText = (TextView) findViewById(R.id.settings_incentive_expected_value);
        // The headline amount uses the app's shared typeface.
        expectedValueText.setTypeface(App.getTypeface());
        // The extra's key is a string resource read with getString; a missing extra shows empty
        // text.
        String expectedValue = getIntent().getStringExtra(getString(R.string.analytics_intent_incentive_expected_value));
        expectedValueText.setText(expectedValue != null ? expectedValue : "");

        expectedTab = (TextView) findViewById(R.id.settings_incentive_tab_expected);
        settleTab = (TextView) findViewById(R.id.settings_incentive_tab_settle);
        dateColumn = (TextView) findViewById(R.id.settings_incentive_column_date);
        valueColumn = (TextView) findViewById(R.id.settings_incentive_column_value);
        progress = findViewById(R.id.settings_incentive_progress);

        // The adapter chooses the row layout from the list's id, so each list has its own adapter.
        expectedList = (ListView) findViewById(R.id.analytics_incentive_list_expected);
        // The cast null picks the constructor overload for expected data; rows arrive later
        // through setListData.
        expectedAdapter = new AnalyticsIncentiveListAdapter((AnalyticsIncentiveExpectGetResponse) null, this);
        expectedList.setAdapter(expectedAdapter);
        settleList = (ListView) findViewById(R.id.settings_incentive_list_settle);
        // The same for the settled list, with the cast picking the settled overload.
        settleAdapter = new AnalyticsIncentiveListAdapter((AnalyticsIncentiveSettleGetResponse) null, this);
        settleList.setAdapter(settleAdapter);

        expectedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(true);
            }
        });
        settleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(false);
            }
        });

        // Restored before the first showList, so a recreated screen reopens on the tab it had;
        // with no saved value the expected list shows.
        if (savedInstanceState != null) {
            showingExpected = savedInstanceState.getBoolean("showingExpected", true);
        }
        // Called with the default too, so tab selection, colors and headings are always set from
        // code on first show.
        showList(showingExpected);

        // Both loads start together with the argument 0, and one spinner covers both.
        progress.setVisibility(View.VISIBLE);
        expectLoadTask = new AnalyticsIncentiveExpectLoadTask(new ExpectLoadListener());
        expectLoadTask.execute(0);
        settleLoadTask = new AnalyticsIncentiveSettleLoadTask(new SettleLoadListener());
        settleLoadTask.execute(0);
    }

    /**
     * Shows one of the two lists and the column headings that go with it.
     */
    public final void showList(boolean expected) {
        showingExpected = expected;
        expectedList.setVisibility(expected ? View.VISIBLE : View.GONE);
        settleList.setVisibility(expected ? View.GONE : View.VISIBLE);
        expectedTab.setSelected(expected);
        settleTab.setSelected(!expected);
        // The two color ints swap with the tab, so the selected tab always takes the first one.
        expectedTab.setTextColor(expected ? 0xff49b232 : 0xff999999);
        settleTab.setTextColor(expected ? 0xff999999 : 0xff49b232);
        dateColumn.setText(expected ? R.string.settings_incentive_column_date_expected : R.string.settings_incentive_column_date_settle);
        valueColumn.setText(expected ? R.string.settings_incentive_column_value_expected : R.string.settings_incentive_column_value_settle);
    }

    /**
     * The spinner goes once neither load is running.
     */
    public final void onLoadDone() {
        // A task counts as running until its status is FINISHED, and a null field counts as done.
        // For example, if the expected load answers first, the settled task is still RUNNING and
        // the spinner stays; once that one answers too, both fields are null and the spinner goes.
        boolean expectRunning = expectLoadTask != null && expectLoadTask.getStatus() != AsyncTask.Status.FINISHED;
        boolean settleRunning = settleLoadTask != null && settleLoadTask.getStatus() != AsyncTask.Status.FINISHED;
        if (!expectRunning && !settleRunning) {
            progress.setVisibility(View.GONE);
        }
    }

    public class ExpectLoadListener implements AnalyticsIncentiveExpectLoadTask.OnAnalyticsIncentiveExpectLoadListener {

        @Override
        public void onAnalyticsIncentiveExpectLoad(AnalyticsIncentiveExpectGetResponse response) {
            // Cleared first, so onLoadDone counts this task as done whatever its status is at this
            // moment.
            expectLoadTask = null;
            // A failed load (null) keeps the placeholder rows and tells the user.
            if (response == null) {
                App.getDataManager().showResource(R.string.error_message);
            }
            // Null is passed on as well, so the adapter decides what a failed load shows.
            expectedAdapter.setListData(response);
            // Without this notification the list would not redraw with the new rows.
            expectedAdapter.notifyDataSetChanged();
            onLoadDone();
        }
    }

    public class SettleLoadListener implements AnalyticsIncentiveSettleLoadTask.OnAnalyticsIncentiveSettleLoadListener {

        @Override
        public void onAnalyticsIncentiveSettleLoad(AnalyticsIncentiveSettleGetResponse response) {
            // Cleared first for the same reason as in ExpectLoadListener.
            settleLoadTask = null;
            // A failed settled load also shows the error and keeps the placeholder rows.
            if (response == null) {
                App.getDataManager().showResource(R.string.error_message);
            }
            settleAdapter.setListData(response);
            settleAdapter.notifyDataSetChanged();
            onLoadDone();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key read back in onCreate.
        outState.putBoolean("showingExpected", showingExpected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Late results must not reach a destroyed screen.
        if (expectLoadTask != null) {
            // cancel(true) also lets AsyncTask interrupt the worker thread if it is still running.
            expectLoadTask.cancel(true);
            expectLoadTask = null;
        }
        if (settleLoadTask != null) {
            settleLoadTask.cancel(true);
            settleLoadTask = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing animation with the slide-out pair.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        // Reported on each start, so every return to this screen logs the view again.
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_ANALYTICS_INCENTIVE);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
