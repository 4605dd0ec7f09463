/*
 * A web view screen for the notice board. It hides the action bar and adds its own inflated header
 * on top. It leaves with a left-in, right-out slide, and reports screen start, stop and a
 * settings-notice screen event to analytics.
 */
package jp.quatenex.welsalio.android.viewer.activity.notice;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.board.WebViewActivity;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class WelsalioNoticeBoardActivity extends WebViewActivity {


  @SuppressLint("NewApi")
  @Override
public void attachLayout(LinearLayout layout) {
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// Scale from dp to px: a densityDpi of 480 over the default 160 gives 3.0, so the header is 44
	// * 3 = 132 px tall.
	double density = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
	int height = (int) (44 * density);

	int viewH = FrameLayout.LayoutParams.MATCH_PARENT;
	int viewW = height;

	// The constructor takes width first and height second, so the header fills the parent's width
	// and is 44 dp tall.
	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewH, viewW);

	// ヘッダ
	FrameLayout headerFrame = (FrameLayout) inflater.inflate(R.layout.activity_welsalio_notice_board_header, null);
	headerFrame.setBackground(getResources().getDrawable(R.drawable.actionbar_layer_border_bottom_shadow));
	layout.addView(headerFrame,lp);

  }


  @Override
  public void finish() {
    // The transition override comes after finish so it sets this activity's closing animation.
    super.finish();
    overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
  }

  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getActionBar();
    if(actionBar != null){
      actionBar.hide();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    App.getGoogleAnalytics().reportActivityStart(this);
    App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_NOTICE);
  }

  @Override
  public void onStop() {
    super.onStop();
    App.getGoogleAnalytics().reportActivityStop(this);
  }

}
