/*
 * A ViewPager that holds back a page turn while a child of type a_2 can still pan in the drag
 * direction. For such a child, canScroll compares its bitmap rect with the on-screen rect of the
 * view, and other views fall back to ViewPager's own check. Both constructors install a
 * PagerPageListener built with this pager, and a PageSelectedListener can be stored through its
 * setter.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.imageview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import app.adapter.pager.PagerPageListener;
import d.a.a.a.a.a_2;

/**
 * 画像がまだスクロールできる間はページを送らない ViewPager
 */
public class ImageViewTouchPager extends ViewPager {
    public PageSelectedListener pageSelectedListener;

    public int currentPage = getCurrentItem();

    public ImageViewTouchPager(Context context) {
        super(context);
        this.setOnPageChangeListener(new PagerPageListener(this));
    }

    /**
     * this constructor is used by LayoutInflater.
     * @param context
     */
    public ImageViewTouchPager(Context context, AttributeSet attr) {
        super(context, attr);
        this.setOnPageChangeListener(new PagerPageListener(this));
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof a_2) {
            a_2 view = (a_2) v;
            // The bitmap rect is read before the a call that also receives view.v, and only then
            // compared with the visible area.
            RectF rect = view.getBitmapRect();
            view.a(rect, view.v);
            Rect screenRect = new Rect();
            view.getGlobalVisibleRect(screenRect);

            // When dragging left (dx < 0) with the bitmap's right edge at or past the screen's
            // right edge, the child still scrolls if that gap exceeds one pixel. Otherwise the
            // left edges of rect and view.v are compared. Example: rect.right 1200, screen right
            // 1080 and dx -5 give 120 > 1, so true is returned and the page stays. A null rect
            // gives false.
            if ((rect != null)
                && ((rect.right >= screenRect.right && dx < 0) ?
                    Math.abs(rect.right - screenRect.right) > 1.0f :
                    Math.abs(rect.left - view.v.left) > 1.0)) {
                return true;
            } else {
                return false;
            }
        }
        // ViewPager's default check covers views of other types.
        return super.canScroll(v, checkV, dx, x, y);
    }


    public void setOnPageSelectedListener(PageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public interface PageSelectedListener {
        void onPageSelected(int position);
    }
}
