/*
 * Menu bar for the bookmark register screen, with a tag edit button and Twitter and Hatena share
 * check boxes. The host activity must implement MenuBarListener, which supplies and receives tags
 * and controls progress. Share boxes depend on OAuth state from OauthProviderManager. The first
 * box click loads providers, and the success callback stores whether each service is connected. It
 * then opens the settings screen for an unconnected service, or unchecks boxes whose service is
 * not connected. Check states are saved to the preference repository and restored in onCreateView;
 * request codes 1, 3 and 4 link started screens to onActivityResult.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.social.oauth.OauthProviderManager;
import app.social.oauth.ProviderId;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialDetailActivity;
import jp.quatenex.welsalio.android.viewer.activity.tag.selection.TagListActivity;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuBarFragment extends Fragment
{
    public static final String TAG;
    public OauthProviderManager shareHelper;
    public Button tagEditButton;
    public CheckBox twitterCheckBox;
    public CheckBox hatenaCheckBox;
    /**
     * The box the user last clicked; openSocialSettings uses it to choose which service's settings
     * to open.
     */
    public CheckBox clickedCheckBox;
    public MenuBarListener listener;
    /**
     * False until the first successful provider load; until then both authorized flags are also
     * false.
     */
    public boolean shareInitialized;
    public boolean twitterAuthorized;
    public boolean hatenaAuthorized;
    public final View.OnClickListener tagEditListener;
    public final View.OnClickListener shareCheckListener;
    public final OauthProviderManager.SuccessCallback helperCallback;
    public final OauthProviderManager.LoginFailureListener helperListener;

    static {
        TAG = MenuBarFragment.class.getSimpleName();
    }

    /**
     * ALL enables both share boxes, TWITTER only the Twitter box, and NOTHING neither; see
     * updateShareTarget.
     */
    public enum ShareTarget
    {
        ALL,
        TWITTER,
        NOTHING;

        ShareTarget() {
        }
    }

    public interface MenuBarListener
    {
        void setProgressVisible(final boolean p0);

        void hideProgress();

        void updateTags(final List<BookmarkTagPairEntry> p0);

        List<BookmarkTagPairEntry> getSelectedTags();
    }

    public MenuBarFragment() {
        this.shareInitialized = false;
        this.tagEditListener = new View.OnClickListener() {
            public void onClick(final View view) {
                final List<BookmarkTagPairEntry> selectedTags = MenuBarFragment.this.listener.getSelectedTags();
                // Request code 1 brings the edited tags back through onActivityResult.
                MenuBarFragment.this.startActivityForResult(TagListActivity.createIntent(MenuBarFragment.this.getActivity(), TagListActivity.createBookmarkTags(selectedTags)), 1);
            }
        };
        this.shareCheckListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // By the time onClick runs the check box has already toggled, so isChecked below
                // is the new state that gets saved.
                MenuBarFragment.this.clickedCheckBox = (CheckBox)view;
                if (MenuBarFragment.this.shareInitialized) {
                    MenuBarFragment.this.openSocialSettings();
                }
                else {
                    // On the first click providers are loaded, and helperCallback opens settings
                    // for this box once they arrive.
                    MenuBarFragment.this.listener.setProgressVisible(true);
                    MenuBarFragment.this.shareHelper.loadProviders();
                }
                final boolean checked = MenuBarFragment.this.clickedCheckBox.isChecked();
                if (MenuBarFragment.this.clickedCheckBox == MenuBarFragment.this.twitterCheckBox) {
                    App.getPreferenceRepository().setShareStateTwitter(checked);
                }
                else if (MenuBarFragment.this.clickedCheckBox == MenuBarFragment.this.hatenaCheckBox) {
                    App.getPreferenceRepository().setShareStateHatena(checked);
                }
            }
        };
        this.helperCallback = new OauthProviderManager.SuccessCallback() {
            @Override
            public void onSuccess() {
                MenuBarFragment.this.listener.setProgressVisible(false);
                final OauthProviderManager helper = MenuBarFragment.this.shareHelper;
                helper.isOauthConnected(helper.facebookJson);
                final MenuBarFragment owner = MenuBarFragment.this;
                final OauthProviderManager twitterHelper = MenuBarFragment.this.shareHelper;
                owner.twitterAuthorized = twitterHelper.isOauthConnected(twitterHelper.twitterJson);
                final MenuBarFragment host = MenuBarFragment.this;
                final OauthProviderManager hatenaHelper = MenuBarFragment.this.shareHelper;
                host.hatenaAuthorized = hatenaHelper.isOauthConnected(hatenaHelper.hatenaJson);
                // After the first load this opens settings for the clicked box. Later loads, such
                // as those after returning from a settings screen, only uncheck boxes whose
                // service is still not connected.
                if (!MenuBarFragment.this.shareInitialized) {
                    MenuBarFragment.this.shareInitialized = true;
                    MenuBarFragment.this.openSocialSettings();
                }
                else {
                    MenuBarFragment.this.uncheckUnauthorized();
                }
                MenuBarFragment.this.listener.hideProgress();
            }
        };
        this.helperListener = new OauthProviderManager.LoginFailureListener() {
            @Override
            public void onFailure() {
                // A failed load only hides progress; shareInitialized stays false, so the next
                // click tries the load again.
                MenuBarFragment.this.listener.setProgressVisible(false);
            }
        };
    }

    /**
     * Reloads provider state. onActivityResult calls this after the settings screens, so the
     * authorized flags reflect any change made there.
     */
    public void resetShareState() {
        this.listener.setProgressVisible(true);
        this.shareHelper.loadProviders();
    }

    /**
     * Opens a settings screen only when the clicked box's service is not connected: Twitter uses
     * request code 3, Hatena uses 4. A connected service, or any other box, leaves json null and
     * just clears unauthorized boxes.
     */
    public final void openSocialSettings() {
        final int n = 0;
        JSONObject json = null;
        int n3;
        if (this.clickedCheckBox == this.twitterCheckBox && !this.twitterAuthorized) {
            final JSONObject twitterJson = this.shareHelper.twitterJson;
            final int n2 = 3;
            json = twitterJson;
            n3 = n2;
        }
        else if (this.clickedCheckBox == this.hatenaCheckBox && !this.hatenaAuthorized) {
            final JSONObject hatenaJson = this.shareHelper.hatenaJson;
            final int n4 = 4;
            json = hatenaJson;
            n3 = n4;
        }
        else {
            n3 = n;
        }
        if (json != null) {
            final SocialInfo social = new SocialInfo();
            // optString and optBoolean return defaults for missing keys instead of throwing.
            social.setProviderId(json.optString("providerId"));
            social.setConnectOauth(json.optBoolean("connectOauth"));
            social.setLinkService(json.optBoolean("linkService"));
            social.setDisplayName(ProviderId.fromProviderId(social.getProviderId()).providerName);
            this.startActivityForResult(SettingsSocialDetailActivity.createIntent(social, this.getActivity()), n3);
        }
        else {
            this.uncheckUnauthorized();
        }
    }

    public void updateShareTarget(final ShareTarget shareTarget) {
        if (shareTarget == null) {
            return;
        }
        switch (shareTarget) {
            case ALL: {
                this.twitterCheckBox.setEnabled(true);
                this.hatenaCheckBox.setEnabled(true);
                break;
            }
            case TWITTER: {
                this.hatenaCheckBox.setChecked(false);
                this.twitterCheckBox.setEnabled(true);
                this.hatenaCheckBox.setEnabled(false);
                break;
            }
            case NOTHING: {
                this.twitterCheckBox.setChecked(false);
                this.hatenaCheckBox.setChecked(false);
                this.twitterCheckBox.setEnabled(false);
                this.hatenaCheckBox.setEnabled(false);
                break;
            }
        }
        // Runs for every non-null target. Until providers have loaded, both authorized flags are
        // false, so this clears both boxes.
        this.uncheckUnauthorized();
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        final View inflate = layoutInflater.inflate(R.layout.bookmark_register_menubar_fragment, viewGroup, false);
        (this.tagEditButton = (Button)inflate.findViewById(R.id.tag_edit_button)).setOnClickListener(this.tagEditListener);
        (this.twitterCheckBox = (CheckBox)inflate.findViewById(R.id.share_to_twitter_button)).setOnClickListener(this.shareCheckListener);
        (this.hatenaCheckBox = (CheckBox)inflate.findViewById(R.id.share_to_hatena_button)).setOnClickListener(this.shareCheckListener);
        if (App.getPreferenceRepository().getShareStateTwitter()) {
            this.twitterCheckBox.setChecked(true);
        }
        else {
            this.twitterCheckBox.setChecked(false);
        }
        if (App.getPreferenceRepository().getShareStateHatena()) {
            this.hatenaCheckBox.setChecked(true);
        }
        else {
            this.hatenaCheckBox.setChecked(false);
        }
        // A new helper is created for each view and given this fragment's callbacks. A load
        // started from a click reports back through helperCallback or helperListener.
        this.shareHelper = new OauthProviderManager(this.getActivity());
        this.shareHelper.successCallback = this.helperCallback;
        this.shareHelper.failureCallback = this.helperListener;
        return inflate;
    }

    /**
     * Clears a box only if it is checked and its service is not connected; boxes of connected
     * services stay as the user left them.
     */
    public final void uncheckUnauthorized() {
        if (!this.twitterAuthorized && this.twitterCheckBox.isChecked()) {
            this.twitterCheckBox.setChecked(false);
        }
        if (!this.hatenaAuthorized && this.hatenaCheckBox.isChecked()) {
            this.hatenaCheckBox.setChecked(false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Codes 2, 3 and 4 reload provider state. Code 1 applies edited tags only when the result
        // is RESULT_OK (-1).
        switch (n) {
            case 2:
            case 3:
            case 4: {
                this.resetShareState();
                break;
            }
            case 1: {
                if (n2 != -1) {
                    return;
                }
                final JSONObject result = TagListActivity.parseResult(intent);
                try {
                    final List<BookmarkTagPairEntry> addedTags = TagListActivity.parseAddedTags(result, TagListActivity.NO_ID);
                    this.listener.updateTags(addedTags);
                    // The tag button shows as selected when at least one tag came back; a
                    // JSONException leaves both the tags and the button unchanged.
                    this.tagEditButton.setSelected(addedTags.size() > 0);
                }
                catch (JSONException ex) {}
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must implement MenuBarListener, or this cast throws ClassCastException.
        this.listener = (MenuBarListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so listener is set only while the fragment is attached.
        this.listener = null;
    }
}
