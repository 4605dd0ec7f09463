/*
 * Builds the same five-dot guide pager as a fragment, and hosts its pages through the child
 * fragment manager. While the fragment is started, the host AppCompatActivity's action bar is
 * hidden; it is shown again on stop. The close button pops the host's back stack instead of
 * finishing an activity. Dot selection follows the pager's current item through
 * updatePositionSelection, which is called from onStart and whenever a scroll settles.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.bookmark.lp.ui.LpPagerAdapter;
import app.bookmark.lp.ui.PagerTabClickListener;
import app.bookmark.lp.ui.PagerTabTouchListener;

import jp.quatenex.welsalio.android.viewer.R;

public class BookmarkLpPagerFragment extends Fragment
{
    public View rootView;
    public ViewPager pager;
    public LayoutInflater inflater;
    public DisplayMetrics metrics;
    public Button[] positionButtons;

    public View onCreateView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.bookmark_lp_pager_activity, (ViewGroup)null);
        this.pager = (ViewPager)this.rootView.findViewById(R.id.pager);
        // The pages are nested fragments, so they go through getChildFragmentManager rather than
        // the activity's manager.
        this.pager.setAdapter(new LpPagerAdapter(this.getChildFragmentManager()));
        this.pager.setOnPageChangeListener(new PageChangeListener());
        this.rootView.findViewById(R.id.close).setOnClickListener(new CloseClickListener());
        this.inflater = (LayoutInflater)this.getActivity().getSystemService("layout_inflater");
        this.metrics = new DisplayMetrics();
        ((WindowManager)this.getActivity().getSystemService("window")).getDefaultDisplay().getMetrics(this.metrics);
        final LinearLayout parent = (LinearLayout)this.rootView.findViewById(R.id.positions);
        this.positionButtons = new Button[5];
        for (int i = 0; i < 5; ++i) {
            final Button pager = (Button)this.inflater.inflate(R.layout.bookmark_lp_overlay_position_button, (ViewGroup)null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(6.0f * this.metrics.density), (int)(6.0f * this.metrics.density));
            // Dot margins here are 4.665dp a side instead of 5.335dp; at density 2.0 a 12 px dot
            // gets (int)9.33 = 9 px on each side.
            final int n = (int)(4.665f * this.metrics.density);
            layoutParams.setMargins(n, 0, n, 0);
            pager.setLayoutParams(layoutParams);
            pager.setTag((Object)i);
            // The tab listeners receive this fragment, not an activity.
            pager.setOnClickListener(new PagerTabClickListener(this));
            pager.setOnTouchListener(new PagerTabTouchListener(this));
            parent.addView(pager);
            this.positionButtons[i] = pager;
            if (i == 0) {
                pager.setPressed(true);
            }
        }
        return this.rootView;
    }

    /**
     * Selects only the dot at index n. A value outside 0 to 4 clears all of them, and a call
     * before onCreateView does nothing.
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

    /**
     * Runs after onCreateView, so pager is already set. The cast requires the host to be an
     * AppCompatActivity with a support action bar.
     */
    public void onStart() {
        super.onStart();
        this.updatePositionSelection(this.pager.getCurrentItem());
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().hide();
    }

    /**
     * Restores the action bar hidden in onStart, so the host screen gets it back once the guide
     * stops.
     */
    public void onStop() {
        super.onStop();
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().show();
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
            if (n == ViewPager.SCROLL_STATE_SETTLING) {
                BookmarkLpPagerFragment.this.updatePositionSelection(BookmarkLpPagerFragment.this.pager.getCurrentItem());
            }
        }
    }

    public class CloseClickListener implements View.OnClickListener
    {
        public void onClick(final View view) {
            // Removes the top back-stack entry of the manager holding this fragment.
            // BookmarkStartUpActivity adds this fragment with addToBackStack, so this removes the
            // guide there.
            BookmarkLpPagerFragment.this.getFragmentManager().popBackStack();
        }
    }
}
