/*
 * Shows a five-page guide in a portrait ViewPager, with a row of five dot buttons that mirror the
 * current page. onCreate builds the pager, the close button and the dots. The page-change listener
 * and onResume both pass the pager's current item to updatePositionSelection, which marks that dot
 * selected and every other dot unselected. The dots get their click and touch handling from tab
 * listeners that receive this activity.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.bookmark.lp.ui.LpPagerAdapter;
import app.bookmark.lp.ui.PageTabClickListener;
import app.bookmark.lp.ui.PageTabTouchListener;

import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkLpActivity extends FragmentActivity
{
    public ViewPager pager;
    public LayoutInflater inflater;
    public DisplayMetrics metrics;
    public Button[] positionButtons;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait orientation (value 1) is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            this.setRequestedOrientation(1);
        }
        this.setContentView(R.layout.bookmark_lp_pager_activity);
        this.pager = (ViewPager)this.findViewById(R.id.pager);
        this.pager.setAdapter(new LpPagerAdapter(this.getSupportFragmentManager()));
        this.pager.setOnPageChangeListener(new PageChangeListener());
        this.findViewById(R.id.close).setOnClickListener(new CloseClickListener());
        this.inflater = (LayoutInflater)this.getSystemService("layout_inflater");
        this.metrics = new DisplayMetrics();
        ((WindowManager)this.getSystemService("window")).getDefaultDisplay().getMetrics(this.metrics);
        final LinearLayout parent = (LinearLayout)this.findViewById(R.id.positions);
        // The dot count is fixed at five, both here and in the loop bound.
        this.positionButtons = new Button[5];
        for (int i = 0; i < 5; ++i) {
            final Button pager = (Button)this.inflater.inflate(R.layout.bookmark_lp_overlay_position_button, (ViewGroup)null);
            // Each dot is a 6dp square converted to pixels with the screen density. At density 2.0
            // that is 12 px, with side margins of (int)(5.335 × 2.0) = 10 px.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(6.0f * this.metrics.density), (int)(6.0f * this.metrics.density));
            final int n = (int)(5.335f * this.metrics.density);
            layoutParams.setMargins(n, 0, n, 0);
            pager.setLayoutParams(layoutParams);
            // The tag holds the dot's index, 0 to 4.
            pager.setTag((Object)i);
            pager.setOnClickListener(new PageTabClickListener(this));
            pager.setOnTouchListener(new PageTabTouchListener(this));
            parent.addView(pager);
            this.positionButtons[i] = pager;
            // The first dot starts pressed, so one dot is highlighted before any selection update
            // runs.
            if (i == 0) {
                pager.setPressed(true);
            }
        }
    }

    /**
     * An n outside 0 to 4 leaves every dot unselected; before onCreate has built the array, the
     * call does nothing.
     */
    public final void updatePositionSelection(final int n) {
        if (this.positionButtons == null) {
            return;
        }
        for (int i = 0; i < this.positionButtons.length; ++i) {
            if (i == n) {
                this.positionButtons[i].setSelected(true);
            }
            else {
                this.positionButtons[i].setSelected(false);
            }
        }
    }

    public void onResume() {
        super.onResume();
        this.updatePositionSelection(this.pager.getCurrentItem());
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(final int n, final float n2, final int n3) {
        }

        @Override
        public void onPageSelected(final int n) {
        }

        @Override
        public void onPageScrollStateChanged(final int n) {
            // Dots are refreshed only when the pager enters the settling state, using its current
            // item at that moment; the other two callbacks are empty.
            if (n == ViewPager.SCROLL_STATE_SETTLING) {
                BookmarkLpActivity.this.updatePositionSelection(BookmarkLpActivity.this.pager.getCurrentItem());
            }
        }
    }

    public class CloseClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            BookmarkLpActivity.this.finish();
        }
    }
}
