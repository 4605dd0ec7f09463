/*
 * Lists visited pages from the visit history content provider, newest visit first, and lets the
 * user open one in the web view or delete them all. A CursorLoader feeds rows to the adapter
 * through HistoryLoaderCallbacks and swapHistoryCursor, which also enables the delete button only
 * when rows exist. A ContentObserver on the same URI restarts the loader whenever the data
 * changes, so deletions made by VisitPageHistoryService show up without further calls. Volume keys
 * can page the list, and a swipe gesture finishes the activity.
 */
package jp.quatenex.welsalio.android.viewer.activity.visitpagehistory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.visitpage.ui.VisitPageHistoryAdapter;
import app.visitpage.data.WelsalioContract.VisitPageHistoryColumns;
import app.bookmark.util.BookmarkUtils;
import ui.widget.SwipeGestureDetector;
import ui.dialog.ChoiceDialogFragment;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;
import jp.quatenex.welsalio.android.viewer.service.visithistory.VisitPageHistoryService;

public class VisitPageHistoryActivity extends AppCompatActivity
implements ui.dialog.ChoiceDialogFragment.Callback {
    
    public ListView historyList;
    public VisitPageHistoryAdapter adapter;

    public HistoryLoaderCallbacks loaderCallbacks;

    private HistoryChangeObserver historyObserver;

    public VisitPageHistory historyModel;
    
    public View deleteButton;
    public SwipeGestureDetector gestureHelper;
    
    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, VisitPageHistoryActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task
        // rather than stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_history);

        ActionBar actionBar = getSupportActionBar();

        BookmarkUtils.setupCustomActionBar(actionBar,
                getLayoutInflater().inflate(R.layout.visit_history_action_bar, null));
        
        View actionBarView = actionBar.getCustomView();
        deleteButton = actionBarView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new DeleteAllClickListener());
        // Starts disabled; swapHistoryCursor turns it on once a loaded cursor has at least one
        // row.
        deleteButton.setEnabled(false);
        
        historyList = (ListView)findViewById(R.id.list);
        historyList.setOnItemClickListener(new HistoryItemClickListener());
        adapter = new VisitPageHistoryAdapter(this);
        historyList.setAdapter(adapter);

        loaderCallbacks = new HistoryLoaderCallbacks();
        
        // The Handler is created here on the main thread, so change callbacks and the reload they
        // post both run there.
        historyObserver = new HistoryChangeObserver(new Handler());
        // notifyForDescendants is true, so changes reported on URIs under CONTENT_URI also trigger
        // a reload.
        getContentResolver().registerContentObserver(
                VisitPageHistoryColumns.CONTENT_URI
                , true
                , historyObserver);

        // Runs after deleteButton and adapter are assigned, because onLoadFinished uses both;
        // forceLoad starts the query at once.
        getSupportLoaderManager()
                .initLoader(0, null, loaderCallbacks)
                .forceLoad();
        
        gestureHelper = SwipeGestureDetector.create(this, new ActivityFinishListener(),
                BookmarkUtils.getDisplaySize(this).x);
        
        if (savedInstanceState != null) {
            // Restores the model that onSaveInstanceState stored under the same key; on a fresh
            // start it stays null.
            historyModel
                = (VisitPageHistory)savedInstanceState.getSerializable("bundle.key.historyModel");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("bundle.key.historyModel", historyModel);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_HISTORY);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        if (historyObserver != null) {
            // Unregistering here stops the content resolver from holding the observer, and through
            // it this activity, after destruction; setting the field to null turns a second call
            // into a no-op.
            getContentResolver().unregisterContentObserver(historyObserver);
            historyObserver = null;
        }
        super.onDestroy();
    }

    public static CursorLoader createLoader(final VisitPageHistoryActivity activity) {
        // Queries all columns and rows (null projection, selection and arguments), ordered by
        // visit_date and then legacy_sort_id, both descending, so visits with the same date show
        // the higher legacy id first.
        return new CursorLoader(
                activity,
                VisitPageHistoryColumns.CONTENT_URI,
                null,
                null,
                null,
                "visit_date DESC, legacy_sort_id DESC");
    }
    
    public static void swapHistoryCursor(final VisitPageHistoryActivity activity, final Cursor cursor) {
        // A null cursor is treated like an empty one: the button is disabled and the adapter
        // receives null.
        if (cursor != null && cursor.getCount() > 0) {
            activity.deleteButton.setEnabled(true);
        }
        else {
            activity.deleteButton.setEnabled(false);
        }
        
        activity.adapter.swapCursor(cursor);
        activity.adapter.notifyDataSetChanged();
    }

    public static void reloadHistory(final VisitPageHistoryActivity activity) {
        // restartLoader drops the current loader for id 0 and builds a new one through
        // onCreateLoader; forceLoad then starts the query.
        activity.getSupportLoaderManager().restartLoader(0, null, activity.loaderCallbacks)
            .forceLoad();
    }
    
    public static void openUrl(final VisitPageHistoryActivity activity, final String url) {
        activity.startActivity(WelsalioWebViewFacadeActivity.createIntent(activity, url));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; when the volume setting is off, or for any other
        // key or action, the event goes to the default handling.
        if (App.getPreferenceRepository().getSettingVolumeEnable()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean reverse = App.getPreferenceRepository().getSettingVolumeReverse();

            // Without reverse, volume up pages toward the top and volume down scrolls forward by
            // one list height over 1000 ms; reverse swaps the two. Returning true consumes the key
            // press.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (reverse) {
                        int height = historyList.getHeight();
                        historyList.smoothScrollBy(height, 1000);
                    } else {
                        scrollListPage();
                    }
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (reverse) {
                        scrollListPage();
                    } else {
                        int height = historyList.getHeight();
                        historyList.smoothScrollBy(height, 1000);
                    }
                    return true;
            }
        }
        
        return super.dispatchKeyEvent(event);
    }
    public void scrollListPage(){
        int height = historyList.getHeight();
        // Scrolls back by one list height only when the first visible row lies past the first row
        // after the headers; otherwise it jumps to that first row. With no headers and row 0
        // showing, 0 >= 1 fails, so it scrolls to position 0.
        if (historyList.getFirstVisiblePosition() >= historyList.getHeaderViewsCount() + 1) {
            historyList.smoothScrollBy(-height, 1000);
        } else {
            historyList.smoothScrollToPosition(historyList.getHeaderViewsCount());
        }
    }
    
    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {
    }

    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The tag ties this click to the delete-all dialog shown by
                // DeleteAllClickListener. The service does the deletion, and if the provider
                // reports the change, the observer reloads the list.
                if ("dialog.tag.deleteHistory.all".equals(dialog.getTag())) {
                    startService(VisitPageHistoryService.newDeleteAllIntent(this));
                    historyModel = null;
                }
                break;
            default:
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the swipe detector first and then on to normal dispatch, so taps and
        // scrolls on the list still work.
        gestureHelper.onTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
    }
    
    public class ActivityFinishListener implements SwipeGestureDetector.OnSwipeListener {
        
        @Override
        public void onSwipe() {
            finish();
        }
    }

    public class DeleteAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Context context = VisitPageHistoryActivity.this;

            ChoiceDialogFragment f = new ChoiceDialogFragment();
            Bundle b = new Bundle();
            b.putCharSequence("title",
                    context.getText(R.string.visit_history_delete_all_confirm_title_label));
            b.putCharSequence("message",
                    context.getText(R.string.visit_history_delete_all_confirm_descriotion_label));
            b.putCharSequence("positiveButton",
                    context.getText(R.string.visit_history_delete_confirm_button_ok_label));
            b.putCharSequence("negativeButton",
                    context.getText(R.string.visit_history_delete_confirm_button_cancel_label));

            f.setArguments(b);
            // The bundle never sets cancelable, so this reads the default of true.
            f.setCancelable(b.getBoolean("cancelable", true));

            // This tag is the one onDialogClick checks before deleting.
            f.show(getSupportFragmentManager(), "dialog.tag.deleteHistory.all");
        }
    }
    
    public class HistoryChangeObserver extends ContentObserver {
        
        public Handler handler;

        public HistoryChangeObserver(final Handler handler) {
            super(handler);
            this.handler = handler;
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The reload is posted to the handler rather than run inline, so it happens on that
            // handler's thread after this callback returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    VisitPageHistoryActivity.reloadHistory(VisitPageHistoryActivity.this);
                }
            });
        }
    }
    
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = ((VisitPageHistoryAdapter)parent.getAdapter())
                                .getItem(position);
            // A null item is ignored; otherwise the row is read into a VisitPageHistory and its
            // URL is opened through WelsalioWebViewFacadeActivity.
            if (item != null) {
                Cursor cursor = (Cursor)item;
                VisitPageHistory history
                        = VisitPageHistoryColumns.fromCursor(cursor);
                                
                openUrl(VisitPageHistoryActivity.this, history.getUrl());
            }
        }
    }
    
    public class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            swapHistoryCursor(VisitPageHistoryActivity.this, cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return createLoader(VisitPageHistoryActivity.this);
        }
    }

}
