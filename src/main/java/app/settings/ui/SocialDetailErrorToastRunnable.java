/*
 * Runnable that shows a short generic error toast on the social detail activity reached through a
 * DetailErrorCallback. It works like ErrorToastRunnable but takes the error callback type.
 */
package app.settings.ui;

import android.app.Activity;
import android.widget.Toast;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialDetailActivity;

public class SocialDetailErrorToastRunnable implements Runnable
{
   public final SettingsSocialDetailActivity.DetailErrorCallback activity;

   public SocialDetailErrorToastRunnable(SettingsSocialDetailActivity.DetailErrorCallback errorCallback)
   {
       this.activity = errorCallback;
   }

   @Override
   public void run()
   {
       // The outer activity supplies both the context and the message.
       Activity activity = this.activity.outer;
       Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
   }
}
