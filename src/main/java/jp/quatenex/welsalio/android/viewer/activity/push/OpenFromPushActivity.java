/*
 * A trampoline activity opened from a push notification. It records the push as read and starts
 * NotifyOpenFromPushTask once per push id. After a short delay it opens the screen the push points
 * to, then finishes itself. The push id, target id and target type travel as intent extras written
 * by createIntent and read back in onCreate. handlePushLaunch maps the target type to a main
 * screen category, a web page, or a plain restart of the main screen.
 */
package jp.quatenex.welsalio.android.viewer.activity.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.push2.NotifyOpenFromPushTask;
import app.format.UrlUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.category.CategoryType;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class OpenFromPushActivity extends FragmentActivity {
  @SuppressWarnings("unused")
  public static final String className = OpenFromPushActivity.class.getSimpleName();

  public static final Intent createIntent(Context context, String pushId, String targetId, String targetType) {
    Intent i = new Intent(context, OpenFromPushActivity.class);
    i.putExtra("arg.pushId", pushId);
    i.putExtra("arg.tId", targetId);
    i.putExtra("arg.tType", targetType);
    // NEW_TASK lets callers outside an activity start it; CLEAR_TOP with SINGLE_TOP removes
    // activities above an existing instance and reuses it rather than stacking a new one.
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return i;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /** Oreo(8.0),API level26 では画面の向きを固定しない */
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    final String pushId = getIntent().getStringExtra("arg.pushId");
    final String targetId = getIntent().getStringExtra("arg.tId");
    final String targetType = getIntent().getStringExtra("arg.tType");

    // 既読を登録
    if (pushId != null) {
      // The flag is read before the id is stored, so only the first open of a given push id starts
      // the task; later opens just store the id again.
      boolean feedbackedAlready = App.getPreferenceRepository().isPushFeedbacked(pushId);
      App.getPreferenceRepository().putPushFeedbackIds(pushId);

      if (!feedbackedAlready) {
        new NotifyOpenFromPushTask(this, pushId).execute();
      }
    }

    // 少し待ってから実行する
    getWindow().getDecorView().postDelayed(new Runnable() {

      @Override
      public void run() {
        handlePushLaunch(OpenFromPushActivity.this, targetId, targetType);
      }

    }, 300);
  }

  public static void handlePushLaunch(OpenFromPushActivity activity, String targetId, String targetType) {
    Intent i = null;
    if ("GEN".equals(targetType)) {
      int categoryId = 1;
      try {
        // A null or unparsable target id keeps category 1, while "12" gives 12.
        categoryId = Integer.parseInt(targetId);
      } catch (NumberFormatException e) {
        // ignore
      }
      CategoryType category = CategoryType.fromId(categoryId);
      App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventPushLaunchCategory(category));

      // A null category falls back to the plain main screen intent.
      if (category == null) {
        i = MainActivity.createIntent(activity);
      } else {
        i = MainActivity.createIntentForCategory(activity, category);
      }
      // Replaces the flags from createIntent with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS alone instead
      // of adding to them.
      i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      activity.startActivity(i);
    } else if ("TAG".equals(targetType)) {
      App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventPushLaunch(targetType));
      String url = UrlUtils.buildTopicUrl(targetId);
      i = WelsalioWebViewFacadeActivity.createIntent(activity, url);
      activity.startActivity(i);
      activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    } else if ("MIS".equals(targetType)) {
      App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventPushLaunch(targetType));
      String url = UrlUtils.buildOdaiUrl(targetId);
      i = WelsalioWebViewFacadeActivity.createIntent(activity, url);
      activity.startActivity(i);
      activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    } else {
      App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventPushLaunch("ETC"));
      i = MainActivity.createRestartIntent(activity);
      i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      activity.startActivity(i);
    }

    // Reached after every branch, so the trampoline closes once its target has been started.
    activity.finish();
  }
}
