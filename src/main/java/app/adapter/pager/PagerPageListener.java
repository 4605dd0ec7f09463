/*
 * Forwards page selections to the pager's pageSelectedListener when one is set. When a scroll
 * starts settling on a page other than the recorded currentPage, it calls b(1.0f, 300f) on the
 * view tagged "image#" plus the current item and then records that page.
 */
package app.adapter.pager;

import android.support.v4.view.ViewPager;

import d.a.a.a.a.a_2;
import d.a.a.a.a.b_2;

import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ImageViewTouchPager;

public class PagerPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final ImageViewTouchPager pager;
    public PagerPageListener(final ImageViewTouchPager pager) {
        this.pager = pager;
    }
    @Override
    public void onPageSelected(final int position) {
        if (pager.pageSelectedListener != null) {
            pager.pageSelectedListener.onPageSelected(position);
        }
    };

    @Override
    public void onPageScrollStateChanged(final int state) {
        // reset the zoom of the newly shown page
        if (state == ViewPager.SCROLL_STATE_SETTLING
                && pager.currentPage != pager.getCurrentItem()) {
            // If the tagged view is not an a_2, the ClassCastException is swallowed and
            // currentPage stays unchanged, so the next settling tries again.
            try {
                final b_2 ils = (a_2) pager.findViewWithTag("image#"
                        + pager.getCurrentItem());
                if (ils != null) {
                    ils.b(1.0f, 300f);
                }
                pager.currentPage = pager.getCurrentItem();
            } catch (final ClassCastException e) {
            }
        }
    };
}
