/*
 * Shows a push popup over the lock screen when a push arrives while the display is off, and routes
 * the user's choice. onCreate copies the display extras into the arguments of a PushPopupFragment
 * and keeps the push id and target fields. A positive answer hands those fields to
 * OpenFromPushActivity, and a negative one just closes. If the screen is already on, nothing is
 * shown.
 */
package jp.quatenex.welsalio.android.viewer.activity.push;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import app.push2.PushPopupFragment;

import jp.quatenex.welsalio.android.viewer.R;

public class PushDialogActivity extends FragmentActivity implements PushPopupFragment.PushPopupListener {
  public static final String className = PushDialogActivity.class.getSimpleName();

  public static final String dialogTag = className + ".dialog";

  public String pushId;

  public String targetId;

  public String targetType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /** Oreo(8.0),API level26 では画面の向きを固定しない */
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.push_popup_activity);

    // Without a title extra the intent counts as incomplete, and the activity closes before
    // checking the power state.
    if (getIntent() == null || !getIntent().hasExtra("arg.title")) {
      finish();
      return;
    }

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    boolean isScreenOn;
    // isInteractive exists from API 20; older releases fall back to isScreenOn.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
      isScreenOn = pm.isScreenOn();
    } else {
      isScreenOn = pm.isInteractive();
    }

    // 画面がONじゃない場合は画面がONになった時に表示するようにする
    if (isScreenOn) {
      finish();
    } else {
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

      // データ取得
      String title = getIntent().getStringExtra("arg.title");
      String description = getIntent().getStringExtra("arg.description");
      String imageUrl = getIntent().getStringExtra("arg.imageUrl");
      String url = getIntent().getStringExtra("arg.url");
      Bitmap image = getIntent().getParcelableExtra("arg.image");
      // The push id arrives here under arg.pid, while OpenFromPushActivity reads arg.pushId;
      // onPositive bridges the two keys through createIntent.
      pushId = getIntent().getStringExtra("arg.pid");
      targetId = getIntent().getStringExtra("arg.tId");
      targetType = getIntent().getStringExtra("arg.tType");

      PushPopupFragment popup = new PushPopupFragment();
      Bundle extras = new Bundle();
      extras.putString("arg.title", title);
      extras.putString("arg.description", description);
      extras.putString("arg.imageUrl", imageUrl);
      extras.putParcelable("arg.image", image);
      extras.putString("arg.url", url);
      popup.setArguments(extras);
      popup.show(this.getSupportFragmentManager(), dialogTag);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // These flags let the window appear over the keyguard, turn the display on and dismiss a
    // non-secure keyguard; they are added once the window is attached.
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
  }

  @Override
  public void onPositive(PushPopupFragment fragment) {
    // The fields are assigned only on the screen-off path, which is also the only path that shows
    // the popup.
    startActivity(OpenFromPushActivity.createIntent(this, pushId, targetId, targetType));
    finish();
  }

  @Override
  public void onNegative(PushPopupFragment fragment) {
    finish();
  }

}
