/*
 * Shows a pageable, sortable list of works with their analytics stats, plus a summary count in the
 * sort fragment's header. onCreate builds the views, restores items and sort settings from saved
 * state, and calls loadWorks(0) only when the adapter is empty. loadWorks starts a list-page task
 * and a summary task together. Their listeners append results and call showList, or on failure
 * show an error view or a toast. The footer's visibility doubles as the "more pages" flag for
 * paging, error handling and saved state.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.analytics.sort.WorksSortFragment;
import app.bookmark.util.BookmarkUtils;
import app.settings.ui.ResetListRunnable;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWorksListAdapter;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWorksListItem;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsSummaryLoadTask;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsWorksListLoadTask;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsSummaryGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWorksListGetResponse;

public class SettingsAnalyticsActivity extends AppCompatActivity {

    public static final String TAG = SettingsAnalyticsActivity.class.getSimpleName();

    public AnalyticsWorksListAdapter adapter = null;
    public PullToRefreshListView pullToRefresh;
    public ListView listView;
    /**
     * Non-null while a list page request is running; loadWorks refuses to start another, and both
     * WorksListLoadListener callbacks set it back to null.
     */
    public AnalyticsWorksListLoadTask worksListLoadTask = null;
    /**
     * Recreated on every successful loadWorks call, which cancels any summary request still
     * running first.
     */
    public AnalyticsSummaryLoadTask summaryLoadTask = null;
    /**
     * Footer container whose VISIBLE state is read as "more pages exist" by onLastItemVisible, the
     * error callback and onSaveInstanceState.
     */
    public RelativeLayout loadMoreProgress;
    public View loadMoreProgressIcon;
    public View centerProgress;
    public WorksSortFragment filterFragment;
    public View errorView;
    public LinearLayout retryButton;

    /**
     * Sent as the first task argument; sortOrder is the fourth. Both are replaced by the sort
     * fragment or by saved state.
     */
    public String sortType = "pv";
    public String sortOrder = "desc";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_ANALYTICS_WELSALIO_LIST);

        //カスタムアクションバーの生成
        View layout = getLayoutInflater().inflate(R.layout.analytics_action_bar, null);
        BookmarkUtils.setupCustomActionBar(getSupportActionBar(), layout);

        // A fragment restored under this tag after recreation is reused so that a second copy is
        // not added into R.id.filter. The listener is set either way, because it must point at
        // this activity instance.
        Fragment tagFragment = getFragmentManager().findFragmentByTag("tag.fragment");
        if (tagFragment == null) {
            filterFragment = new WorksSortFragment();
            FragmentTransaction trxn = getFragmentManager().beginTransaction();
            trxn.add(R.id.filter, filterFragment, "tag.fragment");
            trxn.commit();
        } else {
            filterFragment = (WorksSortFragment) tagFragment;
        }
        filterFragment.sortChangeListener = new FilterListener();

        setContentView(R.layout.activity_settings_analytics);

        if (savedInstanceState != null) {
            sortType = savedInstanceState.getString("sortType", "pv");
            // The key "sortOder" must stay identical to the one written in onSaveInstanceState, or
            // the restored order falls back to "desc".
            sortOrder = savedInstanceState.getString("sortOder", "desc");
        }

        errorView = findViewById(R.id.analytics_works_list_error);
        retryButton = (LinearLayout)errorView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new ErrorViewListener());

        pullToRefresh = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_list);
        pullToRefresh.setOnRefreshListener(new WorksListListener());
        pullToRefresh.setOnLastItemVisibleListener(new WorksListListener());
        listView = (ListView) pullToRefresh.getRefreshableView();
        // Kept hidden until showList first runs after a load or a restore.
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new WorksListListener());

        //「さらに読み込む」のビューを追加する
        RelativeLayout loadMoreWorks = (RelativeLayout) getLayoutInflater().inflate(R.layout.analytics_works_list_load_more, null);
        loadMoreProgress = (RelativeLayout) loadMoreWorks.findViewById(R.id.analytics_load_more_progress);
        // The footer is added before pullToRefresh.setAdapter below, the order older ListView
        // versions require.
        listView.addFooterView(loadMoreWorks);
        loadMoreProgressIcon = loadMoreWorks.findViewById(R.id.analytics_load_more_progress_icon);
        loadMoreProgressIcon.setVisibility(View.GONE);

        adapter = new AnalyticsWorksListAdapter(null, this);
        //リスト復帰時に以前の情報を復帰
        if (savedInstanceState != null) {
            // Array written by adapter.getArrayListItem in onSaveInstanceState; missing on a first
            // launch.
            Object[] memento = (Object[]) savedInstanceState.getSerializable("arrayListItem");
            if (memento != null) {
                adapter.setListDataFromObjectArray(memento);
            }
        }
        pullToRefresh.setAdapter(adapter);

        centerProgress = findViewById(R.id.analytics_center_progress);
        // Touches on the loading overlay are consumed by ErrorViewListener.onTouch so the list
        // underneath does not react.
        centerProgress.setOnTouchListener(new ErrorViewListener());

        if (adapter.getCount() == 0) {
            //初回読み込み
            centerProgress.setVisibility(View.VISIBLE);
            loadWorks(0);
        } else {
            adapter.notifyDataSetChanged();
            if (savedInstanceState != null) {
                // Defaults to true, so the footer is offered if the flag was not saved.
                boolean hasMore = savedInstanceState.getBoolean("hasMore", true);
                showList(hasMore);
            }
        }
    }

    /**
     * Applies a new sort by clearing the adapter, resetting the list, and requesting page one
     * again.
     */
    public class FilterListener implements WorksSortFragment.SortChangeListener {

        /**
         * Needed because onSort's parameters shadow the activity's sortType and sortOrder fields.
         */
        public final SettingsAnalyticsActivity outer = SettingsAnalyticsActivity.this;

        @Override
        public void onSort(String sortType, String sortOrder) {
            outer.sortType = sortType;
            outer.sortOrder = sortOrder;
            adapter.setListData(null);
            adapter.notifyDataSetChanged();
            runOnUiThread(new ResetListRunnable(this));
            loadWorks(0);
        }
    }
    
    /**
     * Returns false and does nothing while a list request is pending. For example, with 20 items
     * loaded, onLastItemVisible calls loadWorks(20), which runs execute("pv", "20", "10", "desc")
     * with the default sort and restarts the summary request.
     */
    public final boolean loadWorks(int offset) {
        if (worksListLoadTask != null) {
            return false;
        }
        if (summaryLoadTask != null) {
            summaryLoadTask.cancel(true);
            summaryLoadTask = null;
        }

        if (offset == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showList(false) hides the footer, shows the list and hides the error view,
                    // so a reload from zero offers no "more" until the response says so.
                    setHasMore(SettingsAnalyticsActivity.this, false);
                }
            });
        }
        worksListLoadTask = new AnalyticsWorksListLoadTask(new WorksListLoadListener());
        worksListLoadTask.execute(sortType, String.valueOf(offset), "10", sortOrder);
        summaryLoadTask = new AnalyticsSummaryLoadTask(new SummaryLoadListener());
        summaryLoadTask.execute();
        return true;
    }

    public class WorksListLoadListener implements AnalyticsWorksListLoadTask.OnAnalyticsWorksListLoadListener {

        @Override
        public void onAnalyticsWorksListLoad(final AnalyticsWorksListGetResponse result) {
            String log = "onAnalyticsWorksListLoad result:" + result;
            pullToRefresh.onRefreshComplete();
            // Results are appended, so a fresh sort or reload depends on the adapter having been
            // cleared or on offset 0 data being added to an empty list.
            adapter.addListData(result);
            adapter.notifyDataSetChanged();
            final boolean hasMore = result.hasMore();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    centerProgress.setVisibility(View.INVISIBLE);
                    pullToRefresh.invalidate();
                    showList(hasMore);
                }
            });
            // Cleared last. Until here, pull-to-refresh, scrolling and retry cannot start another
            // page.
            worksListLoadTask = null;
        }

        @Override
        public void onErrorAnalyticsWorksListLoad() {
            pullToRefresh.onRefreshComplete();
            final SettingsAnalyticsActivity owner = SettingsAnalyticsActivity.this;
            // Reuses the current footer state, so a failed page neither adds nor removes the
            // "more" footer.
            final boolean hasMore = owner.loadMoreProgress.getVisibility() == View.VISIBLE;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    centerProgress.setVisibility(View.INVISIBLE);
                    showList(hasMore);
                    // With nothing loaded, the filter, list and footer are replaced by the full
                    // error view and its retry button. Otherwise, the loaded items stay and only a
                    // short toast appears.
                    if (adapter == null || adapter.getCount() <= 0) {
                        if (filterFragment.getView() != null) {
                            filterFragment.getView().setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(owner, getResources().getString(R.string.bookmark_list_error_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            worksListLoadTask = null;
        }
    }

    public class SummaryLoadListener implements AnalyticsSummaryLoadTask.OnAnalyticsSummaryLoadListener {

        @Override
        public void onAnalyticsSummaryLoad(AnalyticsSummaryGetResponse result) {
            String log = "onAnalyticsSummaryLoad result:" + result;
            // A missing response or inner result leaves the previously shown count unchanged.
            if (result == null || result.getResult() == null) {
                return;
            }

            long missionCount = result.getResult().getMissionCount();
            // The count goes into the sort fragment's view, which must already have been created
            // by the fragment transaction.
            filterFragment.welsalioCountView.setText(String.valueOf(missionCount));
        }
    }

    public class WorksListListener implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            String tag = TAG;
            // A refresh reloads from offset 0. If a request is already running, the spinner is
            // completed in a posted runnable instead of being left spinning.
            boolean result = loadWorks(0);
            if (result == false) {
                //読み込み中の場合
                final PullToRefreshListView view = pullToRefresh;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefreshComplete();
                    }
                });
            }
        }

        @Override
        public void onLastItemVisible() {
            String tag = TAG;
            // Paging only happens while the footer is visible. The icon becomes visible to show
            // progress, and the current item count is the next offset.
            if (loadMoreProgress.getVisibility() == View.VISIBLE) {
                //さらに読み込む表示時
                loadMoreProgressIcon.setVisibility(View.VISIBLE);
                loadWorks(adapter.getCount());
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = TAG;
            AnalyticsWorksListItem selectedItem = (AnalyticsWorksListItem) parent.getItemAtPosition(position);
            // Clicking the footer view yields a null item, since it was added without data. Drafts
            // open nothing.
            if (selectedItem == null || selectedItem.isDraft()) {
                //下書きは遷移しない
                return;
            }

            Intent detailIntent = new Intent(SettingsAnalyticsActivity.this, SettingsAnalyticsDetailActivity.class);
            // The selected item is passed whole to SettingsAnalyticsDetailActivity under a
            // string-resource key.
            detailIntent.putExtra(getString(R.string.analytics_works_list_item_selected), selectedItem);
            startActivity(detailIntent);
        }
    }

    public class ErrorViewListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
            String tag = TAG;
            String name = getResources().getResourceName(v.getId());

            int id = v.getId();

            // Only the retry button inside the error view reloads, restarting from offset 0 behind
            // the center spinner.
            if (id == R.id.retry_button) {
                centerProgress.setVisibility(View.VISIBLE);
                loadWorks(0);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            String tag = TAG;
            String name = getResources().getResourceName(v.getId());

            int id = v.getId();

            // Returning true stops the touch from reaching views beneath the overlay. All other
            // views pass events on.
            if (id == R.id.analytics_center_progress) {
                //タッチイベントを下に流さない
                return true;
            }

            return false;
        }
    }

    /**
     * Static entry used from the runnable in loadWorks; it only forwards to showList.
     */
    public static void setHasMore(SettingsAnalyticsActivity activity, boolean hasMore) {
        activity.showList(hasMore);
    }

    /**
     * Always reveals the filter and list and hides the error view. With hasMore, the footer is
     * shown with its icon INVISIBLE, keeping its space until onLastItemVisible starts a load;
     * otherwise both are GONE.
     */
    public final void showList(boolean hasMore) {
        if (filterFragment.getView() != null) {
            filterFragment.getView().setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.VISIBLE);

        if (hasMore) {
            loadMoreProgressIcon.setVisibility(View.INVISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
        } else {
            loadMoreProgressIcon.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
        }

        errorView.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide animation as this screen closes.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and drops both requests so their listeners are not left pointing at a destroyed
        // activity.
        if (worksListLoadTask != null) {
            worksListLoadTask.cancel(true);
            worksListLoadTask = null;
        }
        if (summaryLoadTask != null) {
            summaryLoadTask.cancel(true);
            summaryLoadTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the items that onCreate feeds back through setListDataFromObjectArray.
        outState.putSerializable("arrayListItem", adapter.getArrayListItem());
        // The "has more" state is derived from the footer's visibility rather than from the last
        // response.
        outState.putBoolean("hasMore", loadMoreProgress.getVisibility() == View.VISIBLE ? true : false);
        outState.putString("sortType", sortType);
        outState.putString("sortOder", sortOrder);

        super.onSaveInstanceState(outState);
    }
}
