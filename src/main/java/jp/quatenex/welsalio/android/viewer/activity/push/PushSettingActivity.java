/*
 * A settings screen with one checkbox that turns push notifications on or off. The box starts
 * checked when a GCM registration id is stored. Each toggle starts PushEnableTask or
 * PushDisableTask with this activity.
 */
package jp.quatenex.welsalio.android.viewer.activity.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.bookmark.util.BookmarkUtils;
import app.push2.PushEnableTask;
import app.push2.PushDisableTask;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

public class PushSettingActivity extends AppCompatActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, PushSettingActivity.class);
  }

  public CheckBox checkBox;

  public boolean requesting = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.push_setting_activity);

    BookmarkUtils.setupCustomActionBar(getSupportActionBar(), getLayoutInflater().inflate(R.layout.push_setting_action_bar, null));

    // Reset on each creation so a recreated screen accepts a toggle again.
    requesting = false;
    checkBox = (CheckBox) findViewById(R.id.push_setting);
    boolean isLearnMode =
        !TextUtils.isEmpty(App.getPreferenceRepository().getGcmRegistrationId());
    // setChecked runs before the listener is attached, so the initial state starts no task.
    checkBox.setChecked(isLearnMode);
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // requesting is set before either task starts, so any toggle made while it is true starts
        // nothing.
        if (isChecked && !requesting) {
          requesting = true;
          new PushEnableTask(PushSettingActivity.this).execute(PushSettingActivity.this);
        } else if (!requesting) {
          requesting = true;
          new PushDisableTask(PushSettingActivity.this).execute(PushSettingActivity.this);
        }
      }

    });
  }
}
