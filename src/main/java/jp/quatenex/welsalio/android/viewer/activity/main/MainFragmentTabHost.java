/*
 * A fragment tab host that slides its tabs down through top padding driven by a fraction, and lets
 * a listener veto the normal tab switch. Both heights come from dimension resources at
 * construction. setFractionY applies the padding and forwards the same fraction to the notice bar
 * given to setNoticeBar, so the bar only follows once it has been set.
 */
package jp.quatenex.welsalio.android.viewer.activity.main;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.quatenex.welsalio.android.viewer.R;

public class MainFragmentTabHost extends FragmentTabHost {
  public int tabHostHeight;
  public int noticeHeight;
  public NoticeBarLayout noticeBar = null;

  public MainFragmentTabHost(Context context, AttributeSet attrs) {
    super(context, attrs);

    tabHostHeight = context.getResources().getDimensionPixelSize(R.dimen.main_tab_host_height);
    noticeHeight = context.getResources().getDimensionPixelSize(R.dimen.noticebar_content_height);
  }

  public int getNoticeHeight() {
    return noticeHeight;
  }

  public int getTabHostHeight() {
    return tabHostHeight;
  }

  public static interface OnTabChangeListener {
    /**
     * @return true の場合は通常のタブ切り替えを行う
     */
    boolean onTabChanged(String tabId);
  }

  public OnTabChangeListener tabChangeListener;

  /**
   * タブの状態変わった時に呼び出される。
   *
   * @see android.support.v4.app.FragmentTabHost#onTabChanged(java.lang.String)
   */
  @Override
  public void onTabChanged(String tabId) {
    // Defaults to true, so without a listener every tab change falls through to the normal
    // fragment switch; a listener returning false skips it.
    boolean doDefaultAction = true;
    if (tabChangeListener != null) {
      doDefaultAction = tabChangeListener.onTabChanged(tabId);
    }
    if (doDefaultAction) {
      super.onTabChanged(tabId);
    }
  }

  @SuppressWarnings("unused")
  public void setFractionY(float fractionY) {
    if (fractionY >= 1f) {
    } else if (fractionY < 0f) {
    }
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
    if (layoutParams != null) {
      int tabHostHeight;
      // A params height of zero or below is not a fixed pixel size (MATCH_PARENT and WRAP_CONTENT
      // are negative), so the resource height is used instead.
      if (layoutParams.height <= 0) {
        tabHostHeight = this.tabHostHeight;
      } else {
        tabHostHeight = layoutParams.height;
      }
      // The offset spans tab host plus notice bar: with 150 and 90 px and a fraction of 0.5, the
      // top padding is (150 + 90) * 0.5 = 120 px, with the cast truncating toward zero.
      setPadding(0, (int) ((tabHostHeight + noticeHeight) * fractionY), 0, 0);
    }

    if (noticeBar != null) {
      noticeBar.setFractionY(fractionY);
    }
  }

  public void setNoticeBar(NoticeBarLayout noticeBar) {
    this.noticeBar = noticeBar;

  }

  public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
    this.tabChangeListener = tabChangeListener;
  }
}
