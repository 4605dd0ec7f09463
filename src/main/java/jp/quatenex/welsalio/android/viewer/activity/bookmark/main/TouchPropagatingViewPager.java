/*
 * A ViewPager that passes every touch event to its touch listener during interception, so the
 * listener also sees events that end up going to child pages.
 */
package jp.quatenex.welsalio.android.viewer.activity.bookmark.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchPropagatingViewPager extends ViewPager
{
    public OnTouchListener touchListener;

    public TouchPropagatingViewPager(final Context context, final AttributeSet set) {
        super(context, set);
    }

    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        if (this.touchListener != null) {
            this.touchListener.onTouch((View)this, motionEvent);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        this.touchListener = touchListener;
        // The listener is both stored and registered, so an event the pager handles itself can
        // reach it twice.
        super.setOnTouchListener(touchListener);
    }
}
