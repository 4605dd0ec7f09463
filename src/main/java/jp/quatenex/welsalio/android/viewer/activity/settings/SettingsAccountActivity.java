/*
 * Shows an account screen that switches between two states on each resume: the nickname and email
 * addresses from PreferenceRepository with a logout button, or a not-logged-in note with a login
 * button. Logout asks for confirmation, then ends the session, shows a message, starts the main
 * screen afresh and closes this one. The login screen is started as an ordinary activity, and the
 * next onResume picks up whatever state it left behind.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.preference.PreferenceRepository;

/**
 * アカウント設定画面. Shows the stored account info (stored by MyInfoLoadTask at login) and logs out
 * through App.clearSession; while logged out it offers the login screen instead.
 */
public class SettingsAccountActivity extends AppCompatActivity {

    public static final String TAG = SettingsAccountActivity.class.getSimpleName();

    public View infoLayout;
    public TextView nicknameText;
    public TextView emailText;
    public TextView deviceEmailText;
    public View notLoggedInText;
    public View logoutButton;
    public View loginButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsAccountActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BookmarkUtils.setupCustomActionBar(getSupportActionBar(),
                getLayoutInflater().inflate(R.layout.settings_account_action_bar, null));

        setContentView(R.layout.settings_account_activity);

        infoLayout = findViewById(R.id.settings_account_info);
        nicknameText = (TextView) findViewById(R.id.settings_account_nickname);
        emailText = (TextView) findViewById(R.id.settings_account_email);
        deviceEmailText = (TextView) findViewById(R.id.settings_account_device_email);
        notLoggedInText = findViewById(R.id.settings_account_not_logged_in);
        logoutButton = findViewById(R.id.settings_account_logout);
        loginButton = findViewById(R.id.settings_account_login);

        // Logout sits behind a dialog; only its positive button reaches logout, and the negative
        // one just closes it.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingsAccountActivity.this)
                        .setMessage(R.string.settings_account_logout_confirm)
                        .setNegativeButton(R.string.settings_cancel, null)
                        .setPositiveButton(R.string.settings_account_logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .show();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays underneath the login screen and resumes
                // when that one closes.
                startActivity(new Intent(SettingsAccountActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    /**
     * Shows the stored account info while logged in, the login button otherwise; run on every
     * resume, so a return from the login screen shows the new state.
     */
    public final void updateViews() {
        boolean loggedIn = App.getInstance().isLoggedIn();
        // The text fields are filled only while logged in; when logged out they keep their old
        // text, hidden along with the info layout.
        if (loggedIn) {
            PreferenceRepository preferences = App.getPreferenceRepository();
            nicknameText.setText(preferences.getMyInfoNickname());
            emailText.setText(preferences.getMyInfoEmail());
            deviceEmailText.setText(preferences.getMyInfoDeviceEmail());
        }
        // The views flip in pairs: info and logout show in one state, the note and login button in
        // the other, so one of the two buttons is visible after each call.
        infoLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        notLoggedInText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Ends the session, then restarts the main screen so every tab is rebuilt for the logged-out
     * state.
     */
    public final void logout() {
        // The session is cleared before the restart, so the new main screen starts in the
        // logged-out state.
        App.clearSession();
        App.getDataManager().showResource(R.string.settings_account_logout_done);
        // This screen finishes itself; how the rest of the back stack is treated is up to the
        // restart intent.
        startActivity(MainActivity.createRestartIntent(this));
        finish();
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
        // Reported on each start, so coming back from the login screen logs the screen view again.
        App.getGoogleAnalytics().reportActivityStart(this);
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_ACCOUNT);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
