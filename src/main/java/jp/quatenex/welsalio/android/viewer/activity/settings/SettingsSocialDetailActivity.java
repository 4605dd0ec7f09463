/*
 * Shows and changes one service's link state, held in a SocialInfo that comes in the intent and
 * survives recreation through the saved state. updateViews draws that object. The unlink dialog
 * runs DetailCallback and the checkbox runs DetailErrorCallback. Each is an AsyncTask that calls
 * the server off the main thread and, on success, edits socialInfo and sets RESULT_OK with the new
 * state for the caller. The connect button starts SettingsSocialConnectActivity for a result, and
 * onActivityResult swaps in the state it returns. disconnectTask and linkTask hold the running
 * tasks and keep each kind to one at a time.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.app.Activity;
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
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.settings.ui.ErrorToastRunnable;
import app.settings.ui.SocialDetailErrorToastRunnable;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoGetResponse;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoRepository;
import jp.quatenex.welsalio.android.viewer.data.social.SocialOAuthClearResponse;
import jp.quatenex.welsalio.android.viewer.repository.apitoken.OneTimeApiTokenRepository;

/**
 * 外部サービス連携の詳細画面. Shows one service's link state; a connected service can be unlinked
 * (SocialInfoRepository.clearSocialOAuth) and its favourites import switched on or off
 * (switchSocialServiceLink), an unconnected one is connected through SettingsSocialConnectActivity.
 * Both server calls carry a one-time API token.
 */
public class SettingsSocialDetailActivity extends AppCompatActivity {

    public static final String TAG = SettingsSocialDetailActivity.class.getSimpleName();

    /**
     * Key of the serialized SocialInfo in the incoming intent, the saved state and the result
     * intents; the connect screen uses it too.
     */
    public static final String EXTRA_SOCIAL_INFO = "socialInfo";

    /** Request code for SettingsSocialConnectActivity, which answers with RESULT_CONNECTED. */
    public static final int REQUEST_CODE_CONNECT = 1;

    /** Result code of SettingsSocialConnectActivity: its data is a detail intent with the new state. */
    public static final int RESULT_CONNECTED = 10000;

    /**
     * Working copy of the service's state. It is set from the saved state or the intent, edited in
     * place by the two tasks, replaced by the connect screen's result, and saved in
     * onSaveInstanceState.
     */
    public SocialInfo socialInfo;

    public TextView providerText;
    public TextView accountText;
    public CheckBox linkBox;
    public View connectButton;
    public View disconnectButton;
    public View progress;

    /**
     * Each field is non-null only while its task runs and is cleared in onPostExecute. The click
     * paths check it, so a second unlink or switch is not started meanwhile.
     */
    public DetailCallback disconnectTask;
    public DetailErrorCallback linkTask;

    public static Intent createIntent(SocialInfo socialInfo, Context context) {
        Intent intent = new Intent(context, SettingsSocialDetailActivity.class);
        intent.putExtra(EXTRA_SOCIAL_INFO, socialInfo);
        return intent;
    }

    /**
     * Same as createIntent, since an Activity is a Context.
     */
    public static Intent newIntent(SocialInfo socialInfo, Activity activity) {
        return createIntent(socialInfo, activity);
    }

    /**
     * The service's name for the screen, from its provider id.
     */
    public static String getProviderName(Context context, String providerId) {
        // Each known id maps to a string resource. Calling equals on the constant lets a null id
        // fall through without an exception.
        if (SocialInfoGetResponse.PROVIDER_ID_TWITTER.equals(providerId)) {
            return context.getString(R.string.settings_social_provider_twitter);
        } else if (SocialInfoGetResponse.PROVIDER_ID_HATENA.equals(providerId)) {
            return context.getString(R.string.settings_social_provider_hatena);
        } else if (SocialInfoGetResponse.PROVIDER_ID_FACEBOOK.equals(providerId)) {
            return context.getString(R.string.settings_social_provider_facebook);
        }
        // An id that matches none of the three constants is shown as it is, and null stays null.
        return providerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BookmarkUtils.setupCustomActionBar(getSupportActionBar(),
                getLayoutInflater().inflate(R.layout.settings_social_actionbar, null));

        setContentView(R.layout.settings_social_detail_activity);

        // The saved copy wins over the intent, because the intent still holds the state from
        // before any unlink or switch made on this screen.
        if (savedInstanceState != null) {
            socialInfo = (SocialInfo) savedInstanceState.getSerializable(EXTRA_SOCIAL_INFO);
        }
        if (socialInfo == null) {
            socialInfo = (SocialInfo) getIntent().getSerializableExtra(EXTRA_SOCIAL_INFO);
        }
        // Nothing to show without the service.
        if (socialInfo == null) {
            // Finishing before any view is looked up means updateViews never runs with a null
            // socialInfo.
            finish();
            return;
        }

        providerText = (TextView) findViewById(R.id.settings_social_detail_provider);
        accountText = (TextView) findViewById(R.id.settings_social_detail_account);
        linkBox = (CheckBox) findViewById(R.id.settings_social_detail_link);
        connectButton = findViewById(R.id.settings_social_detail_connect);
        disconnectButton = findViewById(R.id.settings_social_detail_disconnect);
        progress = findViewById(R.id.settings_social_detail_progress);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes back in onActivityResult under REQUEST_CODE_CONNECT.
                startActivityForResult(SettingsSocialConnectActivity.createIntent(socialInfo, SettingsSocialDetailActivity.this), REQUEST_CODE_CONNECT);
            }
        });

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingsSocialDetailActivity.this)
                        .setMessage(R.string.settings_social_detail_disconnect_confirm)
                        .setNegativeButton(R.string.settings_cancel, null)
                        .setPositiveButton(R.string.settings_social_detail_disconnect_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming again while an unlink is still running does nothing.
                                if (disconnectTask == null) {
                                    disconnectTask = new DetailCallback();
                                    disconnectTask.execute();
                                }
                            }
                        })
                        .show();
            }
        });

        // Draws the first state and installs the checkbox listener.
        updateViews();
    }

    /**
     * Shows the service's state: account and import switch while connected, the connect button
     * otherwise.
     */
    public final void updateViews() {
        providerText.setText(getProviderName(this, socialInfo.getProviderId()));
        accountText.setText(socialInfo.getDisplayName(this));

        // connected decides which controls show. True shows the switch and the unlink button;
        // false shows only the connect button.
        boolean connected = socialInfo.isConnectOauth();
        // The listener is set after the state, so showing the state sends nothing to the server.
        linkBox.setOnCheckedChangeListener(null);
        linkBox.setChecked(socialInfo.isLinkService());
        linkBox.setOnCheckedChangeListener(new LinkChangeListener());
        linkBox.setVisibility(connected ? View.VISIBLE : View.GONE);
        disconnectButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    public class LinkChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One switch request at a time; the box is locked until it answers.
            if (linkTask == null) {
                // The box is disabled so it can't be flipped again before the answer;
                // onPostExecute enables it.
                linkBox.setEnabled(false);
                // isChecked is the value the user asked for. socialInfo keeps the old value until
                // the server agrees.
                linkTask = new DetailErrorCallback(isChecked);
                linkTask.execute();
            }
        }
    }

    /**
     * Unlinks the service. A failure shows the error toast (ErrorToastRunnable) and keeps the
     * state.
     */
    public class DetailCallback extends AsyncTask<Void, Void, SocialOAuthClearResponse> {

        public final SettingsSocialDetailActivity outer = SettingsSocialDetailActivity.this;

        @Override
        public void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public SocialOAuthClearResponse doInBackground(Void... params) {
            try {
                // The token fetch and the call both run off the main thread. Any exception from
                // either becomes null, which onPostExecute handles like a failed response.
                String apiToken = OneTimeApiTokenRepository.getOneTimeApiToken().getApiToken();
                return SocialInfoRepository.clearSocialOAuth(socialInfo.getProviderId(), apiToken);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(SocialOAuthClearResponse response) {
            disconnectTask = null;
            progress.setVisibility(View.GONE);
            // On failure nothing is changed, so the screen still shows the service as connected.
            if (response == null || !response.isSuccess()) {
                outer.runOnUiThread(new ErrorToastRunnable(this));
                return;
            }
            // Unlinking also ends the import, so both flags are cleared before redrawing. The
            // switch and unlink button then hide and the connect button shows.
            socialInfo.setConnectOauth(false);
            socialInfo.setLinkService(false);
            updateViews();
            // The caller gets the changed state as result data; this intent only carries the
            // extra.
            setResult(RESULT_OK, createIntent(socialInfo, outer));
            App.getDataManager().showResource(R.string.settings_social_detail_disconnect_done);
        }
    }

    /**
     * Switches the favourites import on or off. A failure shows the error toast
     * (SocialDetailErrorToastRunnable) and puts the box back.
     */
    public class DetailErrorCallback extends AsyncTask<Void, Void, SocialOAuthClearResponse> {

        public final SettingsSocialDetailActivity outer = SettingsSocialDetailActivity.this;

        /**
         * The value to send, fixed when the box changed.
         */
        public final boolean link;

        public DetailErrorCallback(boolean link) {
            this.link = link;
        }

        @Override
        public SocialOAuthClearResponse doInBackground(Void... params) {
            try {
                String apiToken = OneTimeApiTokenRepository.getOneTimeApiToken().getApiToken();
                return SocialInfoRepository.switchSocialServiceLink(socialInfo.getProviderId(), link, apiToken);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(SocialOAuthClearResponse response) {
            linkTask = null;
            // Re-enabled on both outcomes, so the box never stays locked.
            linkBox.setEnabled(true);
            if (response == null || !response.isSuccess()) {
                // socialInfo still holds the old value, so redrawing puts the box back. For
                // example, turning it on and failing shows it off again. The listener is detached
                // during the reset, so no new request starts.
                updateViews();
                outer.runOnUiThread(new SocialDetailErrorToastRunnable(this));
                return;
            }
            // Only now is the local copy updated. No redraw is needed, since the box already shows
            // the new value.
            socialInfo.setLinkService(link);
            setResult(RESULT_OK, createIntent(socialInfo, outer));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The connect screen hands back the freshly loaded state of this service.
        if (requestCode == REQUEST_CODE_CONNECT && resultCode == RESULT_CONNECTED && data != null) {
            SocialInfo info = (SocialInfo) data.getSerializableExtra(EXTRA_SOCIAL_INFO);
            // A result other than RESULT_CONNECTED, or one with no data or no extra, leaves the
            // screen as it is.
            if (info != null) {
                socialInfo = info;
                updateViews();
                // Passed on to this screen's caller the same way as an unlink or a switch.
                setResult(RESULT_OK, createIntent(socialInfo, this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited state across recreation; onCreate reads it before the intent.
        outState.putSerializable(EXTRA_SOCIAL_INFO, socialInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // Also plays when onCreate finishes early because the service is missing.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop report in onStop.
        App.getGoogleAnalytics().reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getGoogleAnalytics().reportActivityStop(this);
    }
}
