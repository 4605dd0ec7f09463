/*
 * Runnable that shows a short generic error toast on the detail activity reached through a
 * DetailCallback. It keeps only that callback and reads the outer activity when it runs.
 */
package app.settings.ui;

import android.app.Activity;
import android.widget.Toast;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialDetailActivity;

public class ErrorToastRunnable implements Runnable
{

   public final SettingsSocialDetailActivity.DetailCallback activity;

   public ErrorToastRunnable(SettingsSocialDetailActivity.DetailCallback detailCallback)
   {
       this.activity = detailCallback;
   }

   @Override
   public void run()
   {
       // The outer activity supplies both the toast context and the message string.
       Activity activity = this.activity.outer;
       // This runnable shows a generic error through the outer detail activity.
       Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
   }
}
