/*
 * Shows a static licence screen with a custom action bar and one layout, and keeps no state of its
 * own. Each close plays a slide animation. Start and stop are reported in pairs to the analytics
 * tracker that App returns.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

/**
 * ライセンス画面. Lists the libraries the app uses and their licences.
 */
public class SettingsLicenseActivity extends AppCompatActivity {

    public static final String TAG = SettingsLicenseActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsLicenseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar view is inflated with no parent and handed to the shared helper, which sets it
        // on the support action bar.
        BookmarkUtils.setupCustomActionBar(getSupportActionBar(),
                getLayoutInflater().inflate(R.layout.settings_license_action_bar, null));

        setContentView(R.layout.settings_license_activity);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finish, so every close slides out to the right, the back key included.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop report in onStop for each visible period.
        App.getGoogleAnalytics().reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
