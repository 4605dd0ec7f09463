/*
 * Runnable that works through a FilterListener's outer analytics activity. It shows the centered
 * progress indicator and moves that activity's list back to its first row.
 */
package app.settings.ui;

import android.view.View;

import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAnalyticsActivity;

public class ResetListRunnable implements Runnable
{

   public final SettingsAnalyticsActivity.FilterListener activity;

   public ResetListRunnable(SettingsAnalyticsActivity.FilterListener activity)
   {
       this.activity = activity;
   }

   @Override
   public void run()
   {
       this.activity.outer.centerProgress.setVisibility(View.VISIBLE);
       this.activity.outer.listView.setSelection(0);
   }
}
