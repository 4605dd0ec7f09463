/*
 * A relative layout for the notice bar that pushes its content down through top padding. It uses
 * the same resource heights and the same fraction-to-padding rule as MainFragmentTabHost, so the
 * two views stay aligned when the tab host forwards a fraction.
 */
package jp.quatenex.welsalio.android.viewer.activity.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.quatenex.welsalio.android.viewer.R;

public class NoticeBarLayout extends RelativeLayout {
  public int tabHostHeight;
  public int noticeHeight;

  public NoticeBarLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    tabHostHeight = context.getResources().getDimensionPixelSize(R.dimen.main_tab_host_height);
    noticeHeight = context.getResources().getDimensionPixelSize(R.dimen.noticebar_content_height);


  }

  public void setFractionY(float fractionY) {
    if (fractionY >= 1f) {
    } else if (fractionY < 0f) {
    }
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
    if (layoutParams != null) {
      int tabHostHeight;
      // A non-positive params height falls back to the resource tab host height.
      if (layoutParams.height <= 0) {
        tabHostHeight = this.tabHostHeight;
      } else {
        tabHostHeight = layoutParams.height;
      }
      setPadding(0, (int) ((tabHostHeight + noticeHeight) * fractionY), 0, 0);
    }
  }

}
