/*
 * Handles the social info load for the connect screen. It picks the entry matching the outer
 * activity's providerId, stores it on that activity, and returns it to the caller inside a detail
 * intent before finishing.
 */
package app.settings.ui;

import android.content.Intent;

import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialConnectActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialDetailActivity;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoGetResponse;
import jp.quatenex.welsalio.android.viewer.data.social.callback.SocialInfoLoadTask;

public class SocialInfoCallback implements SocialInfoLoadTask.OnSocialInfoListener
{
    public final SettingsSocialConnectActivity.ConnectCallback activity;

    public SocialInfoCallback(SettingsSocialConnectActivity.ConnectCallback activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSocialInfoLoad(SocialInfoGetResponse response)
    {
        // Stored on the outer activity first, because newIntent below reads the entry back from
        // this same field.
        this.activity.outer.socialInfo = response.getSocialInfoByProviderId(this.activity.outer.providerId);

        Intent intent = SettingsSocialDetailActivity.newIntent(this.activity.outer.socialInfo, this.activity.outer);
        // The detail intent is returned to the caller as RESULT_CONNECTED and then this activity
        // closes.
        this.activity.outer.setResult(SettingsSocialDetailActivity.RESULT_CONNECTED, intent);
        this.activity.outer.finish();
    }
}
