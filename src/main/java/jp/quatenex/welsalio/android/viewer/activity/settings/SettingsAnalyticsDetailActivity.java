/*
 * Shows analytics for either one selected work or the account as a whole: it draws a line graph, a
 * referrer list and a word list for a chosen period. onCreate reads the selected work from the
 * launching intent, or from saved state after the process is recreated, and sets the header and
 * the date toggle buttons. loadAnalytics starts three load tasks at once, and each task reports
 * back through its own AnalyticsLoadListener. Each callback fills its view and clears its task
 * field, so the progress overlay is hidden only after all three tasks have finished. Picking a
 * different period updates dateType and reloads all three.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.NetworkImageView;

import app.bookmark.util.BookmarkUtils;
import app.format.UrlUtils;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsReferer;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsRefererListAdapter;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWord;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWordListAdapter;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWorksListItem;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsGraphLoadTask;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsRefererLoadTask;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsWordLoadTask;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsGraphGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRefererGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWordGetResponse;
import jp.quatenex.welsalio.android.viewer.ui.graph.AnalyticsLineGraph;

/**
 * Runs in work mode when an AnalyticsWorksListItem arrives, and in total mode otherwise.
 * hasMissionId and missionId keep their defaults in total mode and are still passed to the load
 * tasks.
 */
public class SettingsAnalyticsDetailActivity extends AppCompatActivity {
    public static final String TAG = SettingsAnalyticsDetailActivity.class.getSimpleName();

    /**
     * Null means total mode. It is saved under "graphContentData" so that work mode survives
     * recreation.
     */
    public AnalyticsWorksListItem selectedWorksItem;

    public View progressView;

    public ScrollView scrollView;

    public ToggleButton yesterdayOrderButton;
    public ToggleButton todayOrderButton;
    public ToggleButton monthOrderButton;

    public AnalyticsLineGraph graph;

    public ListView refererList;
    public TextView refererEmptyText;

    public ListView wordList;
    public TextView wordEmptyText;

    // 0: 今日, 1: 昨日, 30: 月
    public int dateType = 0;
    /**
     * Both are copied from selectedWorksItem in onCreate and passed unchanged to every load task
     * in loadAnalytics.
     */
    public boolean hasMissionId = false;
    public String missionId = null;

    /**
     * A non-null field means that load is still pending. The callbacks set these back to null, and
     * hideProgressIfIdle tests all three.
     */
    public AnalyticsGraphLoadTask graphLoadTask;
    public AnalyticsRefererLoadTask refererLoadTask;
    public AnalyticsWordLoadTask wordLoadTask;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_analytics_detail);

        // 作品コンテンツ
        RelativeLayout workContents = findViewById(R.id.work_contents);
        // The click only does something in work mode, because this view is GONE in total mode.
        workContents.setOnClickListener(new WorkClickListener());

        // アプリを殺された時用にsaveInstanceStateからも取得するようにする
        selectedWorksItem = (AnalyticsWorksListItem)this.getIntent().
                getSerializableExtra(this.getString(R.string.analytics_works_list_item_selected));
        // A saved item is used only when the intent carries none. After the process is killed, the
        // extra may be missing while the bundle still holds the item saved by onSaveInstanceState.
        if(selectedWorksItem == null && savedInstanceState != null
                && savedInstanceState.getSerializable("graphContentData")!=null){
            selectedWorksItem = (AnalyticsWorksListItem)savedInstanceState.getSerializable("graphContentData");
        }

        // カスタムアクションバー表示用意
        View customActionBar = null;
        if (selectedWorksItem != null) {
            // 作品アナリティクス
            customActionBar = getLayoutInflater().inflate(R.layout.analytics_detail_action_bar_content, null);

            workContents.setVisibility(View.VISIBLE);

            //ミッションID
            this.hasMissionId = selectedWorksItem.hasMissionId();
            this.missionId = selectedWorksItem.getMissionId();
            //サムネイルURL
            if (selectedWorksItem.hasThumbnailUrl()) {
                NetworkImageView thumbnail = findViewById(R.id.content_thumbnail);
                // The image is fetched through the app's shared data requester. It is requested
                // only when the item reports a thumbnail URL, so the view otherwise keeps its
                // layout default.
                thumbnail.setImageUrl(selectedWorksItem.getThumbnailUrl(), App.getDataRequester());
            }
            //タイトル
            TextView title = findViewById(R.id.content_title);
            title.setText(selectedWorksItem.getTitle());
            //閲覧数
            TextView viewCount = findViewById(R.id.content_view_count);
            // getTotalViewCount returns an object whose toString is shown. A null count would
            // throw here.
            viewCount.setText(selectedWorksItem.getTotalViewCount().toString());
        } else {
            // 全体アナリティクス
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_ANALYTICS_DETAIL_TOTAL);
            customActionBar = getLayoutInflater().inflate(R.layout.analytics_detail_action_bar_all, null);

            workContents.setVisibility(View.GONE);
        }
        // カスタムアクションバーセットアップ
        BookmarkUtils.setupCustomActionBar(getSupportActionBar(), customActionBar);

        // スクロールView
        scrollView = findViewById(R.id.analytics_detail_scroll);

        // 表示タブボタン用意
        yesterdayOrderButton = findViewById(R.id.analytics_taglist_yesterday_order_button);
        todayOrderButton = findViewById(R.id.analytics_taglist_today_order_button);
        monthOrderButton = findViewById(R.id.analytics_taglist_month_order_button);
        //「アナリティクス」タブ／リスト状態の復元
        yesterdayOrderButton.setSelected(false);
        yesterdayOrderButton.setChecked(false);
        todayOrderButton.setSelected(false);
        todayOrderButton.setChecked(false);
        monthOrderButton.setSelected(false);
        monthOrderButton.setChecked(false);
        // The -1 default tells "never saved" apart from a saved 0 (today). A bundle without the
        // key therefore falls through to the today default. A saved value other than 0, 1 or 30
        // leaves every button unchecked.
        if(savedInstanceState != null && savedInstanceState.getInt("graphDateType", -1) != -1){
            dateType = savedInstanceState.getInt("graphDateType", 0);
            switch(dateType){
                case 0:
                    todayOrderButton.setSelected(true);
                    todayOrderButton.setChecked(true);
                    break;
                case 1:
                    yesterdayOrderButton.setSelected(true);
                    yesterdayOrderButton.setChecked(true);
                    break;
                case 30:
                    monthOrderButton.setSelected(true);
                    monthOrderButton.setChecked(true);
                    break;
            }
        } else{
            todayOrderButton.setSelected(true);
            todayOrderButton.setChecked(true);
        }
        yesterdayOrderButton.setOnClickListener(new DateTypeClickListener());
        todayOrderButton.setOnClickListener(new DateTypeClickListener());
        monthOrderButton.setOnClickListener(new DateTypeClickListener());

        // グラフ
        graph = findViewById(R.id.graph);
        // initChart runs before loadAnalytics, so the graph is ready before any graph callback can
        // arrive.
        graph.initChart();

        // 紹介元リスト
        refererList = findViewById(R.id.analytics_referer_list);
        refererEmptyText = findViewById(R.id.analytics_referer_list_empty);

        // ワードリスト
        wordList = findViewById(R.id.analytics_word_list);
        wordEmptyText = findViewById(R.id.analytics_word_list_empty);

        // プログレス
        progressView = findViewById(R.id.analytics_detail_center_progress);
        // The overlay gets a touch listener so that it swallows taps while data loads; see
        // WorkClickListener.onTouch.
        progressView.setOnTouchListener(new WorkClickListener());

        // データ取得
        loadAnalytics();

    }

    /**
     * The key names must match the reads in onCreate: "graphDateType" with the -1 check and
     * "graphContentData" for the work.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save state
        outState.putInt("graphDateType", dateType);
        outState.putSerializable("graphContentData", selectedWorksItem);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing transition replaces the default animation,
        // sliding this screen out to the right.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the overlay and starts all three loads with the same period string (for example "30"
     * for a month) and missionId. A fresh listener is created for each task. Each task is stored
     * in its field so that hideProgressIfIdle can tell when all are done.
     */
    public final void loadAnalytics() {

        progressView.setVisibility(View.VISIBLE);
        graphLoadTask = new AnalyticsGraphLoadTask(new AnalyticsLoadListener(), hasMissionId);
        graphLoadTask.execute(String.valueOf(dateType), missionId);
        refererLoadTask = new AnalyticsRefererLoadTask(new AnalyticsLoadListener(), hasMissionId);
        refererLoadTask.execute(String.valueOf(dateType), missionId);
        wordLoadTask = new AnalyticsWordLoadTask(new AnalyticsLoadListener(), hasMissionId);
        wordLoadTask.execute(String.valueOf(dateType), missionId);
    }

    /**
     * Runs after every callback and acts only on the last of the three. For example, if graph and
     * referrer finish first, the word field is still set, so nothing changes until the word
     * callback clears it. It then hides the overlay and scrolls back to the top.
     */
    public void hideProgressIfIdle(){
        if(graphLoadTask == null && refererLoadTask == null && wordLoadTask == null){
            progressView.setVisibility(View.INVISIBLE);
            scrollView.setScrollY(0);
        }
    }

    /**
     * Serves two roles: a click handler for the work header and a touch blocker for the progress
     * overlay.
     */
    public class WorkClickListener implements View.OnTouchListener, View.OnClickListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes the touch on the overlay. Views underneath then receive no
            // taps while data is loading. Any other view returns false and handles the touch
            // normally.
            if(view.getId() == R.id.analytics_detail_center_progress){
                // 何もしない(リスナーなど不要だが下の要素をクリック出来なくすることが目的のため、リスナーを作る)
                return true;
            }
            return false;
        }
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.work_contents:
                    // Opens the web viewer on a link built from the work's mission id. It relies
                    // on selectedWorksItem being non-null, which holds because this view is
                    // visible only in work mode.
                    startActivity(WelsalioWebViewFacadeActivity.createIntent(SettingsAnalyticsDetailActivity.this,
                            UrlUtils.buildOdaiLink(selectedWorksItem.getMissionId())));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps each toggle button to a period value: yesterday gives 1, today gives 0 and month gives
     * 30. Only the tapped button is marked selected and checked.
     */
    public class DateTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            int id = view.getId();
            Integer newDateType = null;
            boolean isYesterdaySelected = false;
            boolean isTodaySelected = false;
            boolean isMonthSelected = false;
            switch (id) {
                case R.id.analytics_taglist_yesterday_order_button:
                    newDateType = 1;
                    isYesterdaySelected = true;
                    break;
                case R.id.analytics_taglist_today_order_button:
                    newDateType = 0;
                    isTodaySelected = true;
                    break;
                case R.id.analytics_taglist_month_order_button:
                    newDateType = 30;
                    isMonthSelected = true;
                    break;
            }

            // Nothing happens for an unknown id (null) or when the period is unchanged. For
            // example, tapping month while dateType is 0 yields newDateType 30: only the month
            // button is set, dateType becomes 30, and a reload starts.
            if (newDateType != null && dateType != newDateType) {

                yesterdayOrderButton.setSelected(isYesterdaySelected);
                yesterdayOrderButton.setChecked(isYesterdaySelected);
                todayOrderButton.setSelected(isTodaySelected);
                todayOrderButton.setChecked(isTodaySelected);
                monthOrderButton.setSelected(isMonthSelected);
                monthOrderButton.setChecked(isMonthSelected);

                dateType = newDateType;

                // データ取得
                loadAnalytics();
            }

        }
    }

    /**
     * One instance is passed to each task. Its methods write to the activity's views and task
     * fields, so they are expected to run on the UI thread.
     */
    public class AnalyticsLoadListener implements AnalyticsGraphLoadTask.OnAnalyticsGraphLoadListener,
            AnalyticsRefererLoadTask.OnAnalyticsRefererLoadListener, AnalyticsWordLoadTask.OnAnalyticsWordLoadListener {

        @Override
        public void onAnalyticsGraphLoad(AnalyticsGraphGetResponse response) {
            // A null response leaves the graph unchanged but still clears the task field, so the
            // overlay can hide after a failed load.
            if (response != null) {
                // Passes the current dateType, which is read when the callback runs, not when the
                // task started.
                graph.setEntryDataWithMap(response.getResult(), dateType, false, false, false);
            }

            graphLoadTask = null;
            hideProgressIfIdle();
        }

        @Override
        public void onAnalyticsRefererLoad(AnalyticsRefererGetResponse response) {
            if (response != null) {
                List<AnalyticsReferer.AnalyticsRefererData> list = response.getResultListData();
                // The activity is passed as context. The 5 is passed straight to the adapter
                // constructor.
                AnalyticsRefererListAdapter adapter = new AnalyticsRefererListAdapter(list, SettingsAnalyticsDetailActivity.this, 5);
                refererList.setAdapter(adapter);

                // Empty表示
                final boolean isEmpty = adapter.isEmtpyData();
                // The empty-text visibility and invalidate are posted to the list's message queue,
                // so they run after the adapter change has been handled.
                refererList.post(new Runnable() {
                    @Override
                    public void run() {
                        refererEmptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        refererList.invalidate();
                    }
                });
            }

            // Cleared whether or not a response arrived, so the overlay can hide once the other
            // tasks are also done.
            refererLoadTask = null;
            hideProgressIfIdle();
        }

        @Override
        public void onAnalyticsWordLoad(AnalyticsWordGetResponse response) {
            if (response != null) {
                // The local wordList hides the field of the same name, which is why the list view
                // is reached through SettingsAnalyticsDetailActivity.this.
                List<AnalyticsWord.AnalyticsWordData> wordList = response.getResultListData();
                AnalyticsWordListAdapter adapter = new AnalyticsWordListAdapter(wordList, SettingsAnalyticsDetailActivity.this, 5);
                SettingsAnalyticsDetailActivity.this.wordList.setAdapter(adapter);

                // Empty表示
                final boolean isEmpty = adapter.isEmtpyData();
                // As with the referrer list, the empty-text update is deferred through post on the
                // list.
                SettingsAnalyticsDetailActivity.this.wordList.post(new Runnable() {
                    @Override
                    public void run() {
                        wordEmptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                        SettingsAnalyticsDetailActivity.this.wordList.invalidate();
                    }
                });
            }

            // Last step of the word load. It clears the field and lets hideProgressIfIdle hide the
            // overlay once the graph and referrer fields are also null.
            wordLoadTask = null;
            hideProgressIfIdle();
        }
    }

}
