/*
 * Builds an options screen of two check boxes, each stored into PreferenceRepository at once on
 * every change, plus a button that opens the push setting screen and a cache wipe behind a
 * confirmation dialog. The reverse box is enabled only while the enable box is checked, kept in
 * step at creation and on each toggle. The wipe runs on a background AsyncTask holding only the
 * application context, is not started again while one is in progress, and ends with a message
 * shown through the app's data manager.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.bookmark.list.dialog.BookmarkListFragment;
import app.bookmark.util.BookmarkUtils;
import app.home.category.HomeFragment;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.preference.PreferenceRepository;

/**
 * オプション設定画面. Volume-key scrolling and its direction, the push setting screen and the cache
 * wipe, opened from the settings tab.
 */
public class OptionActivity extends AppCompatActivity {

    public static final String TAG = OptionActivity.class.getSimpleName();

    public CheckBox volumeEnableBox;
    public CheckBox volumeReverseBox;
    public CacheClearTask cacheClearTask;

    public static Intent createIntent(Context context) {
        return new Intent(context, OptionActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BookmarkUtils.setupCustomActionBar(getSupportActionBar(),
                getLayoutInflater().inflate(R.layout.settings_option_action_bar, null));

        setContentView(R.layout.settings_option_activity);

        // Final so the listeners below can write through it; there is no save button, each tap is
        // stored at once.
        final PreferenceRepository preferences = App.getPreferenceRepository();

        volumeEnableBox = (CheckBox) findViewById(R.id.settings_option_volume_enable);
        volumeReverseBox = (CheckBox) findViewById(R.id.settings_option_volume_reverse);
        // The stored values are set before the listeners are attached, so loading them does not
        // write them back.
        volumeEnableBox.setChecked(preferences.getSettingVolumeEnable());
        volumeReverseBox.setChecked(preferences.getSettingVolumeReverse());
        // The direction only matters while volume-key scrolling is on.
        volumeReverseBox.setEnabled(volumeEnableBox.isChecked());

        volumeEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setSettingVolumeEnable(isChecked);
                // Disabling the reverse box keeps its stored value; it counts again once scrolling
                // is turned back on.
                volumeReverseBox.setEnabled(isChecked);
            }
        });
        volumeReverseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setSettingVolumeReverse(isChecked);
            }
        });

        findViewById(R.id.settings_option_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PushSettingActivity.createIntent(OptionActivity.this));
            }
        });

        findViewById(R.id.settings_option_cache_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button has no listener and only closes the dialog; only the
                // positive button starts the wipe.
                new AlertDialog.Builder(OptionActivity.this)
                        .setMessage(R.string.settings_option_cache_clear_confirm)
                        .setNegativeButton(R.string.settings_cancel, null)
                        .setPositiveButton(R.string.settings_option_cache_clear_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Starts the wipe unless one is already running.
     */
    public final void clearCache() {
        // A PENDING or RUNNING task blocks a new one and a FINISHED one is replaced, so two quick
        // confirmations start only one wipe.
        if (cacheClearTask != null && cacheClearTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SETTINGS_OPTION_CACHE_CLEAR);
        // The application context is passed because the task can outlive this screen; being a
        // static class, it holds no reference to the activity.
        cacheClearTask = new CacheClearTask(getApplicationContext());
        cacheClearTask.execute();
    }

    /**
     * Wipes the cached home pages, the synced bookmarks and Volley's disk cache. The reset time is
     * recorded first, so loads that started before it drop their results instead of writing them
     * back (TopPageLoadTask, ResultHandler), and the bookmark tab rebuilds itself when it sees the
     * new time.
     */
    public static class CacheClearTask extends AsyncTask<Void, Void, Void> {

        public final Context context;

        public CacheClearTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... params) {
            App.getPreferenceRepository().setMainCacheResetTime(System.currentTimeMillis());
            HomeFragment.clearCachedPages(context);
            BookmarkListFragment.resetSyncState(context);
            // All four steps run on the background thread, so the disk work never blocks the
            // screen.
            App.getInstance().diskCache.clear();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after the wipe; the message goes through the app, so it
            // shows even if this screen has closed meanwhile.
            App.getDataManager().showResource(R.string.settings_option_cache_clear_done);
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
        // Reported on each start, so coming back from the push screen logs the screen view again.
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_OPTION);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
