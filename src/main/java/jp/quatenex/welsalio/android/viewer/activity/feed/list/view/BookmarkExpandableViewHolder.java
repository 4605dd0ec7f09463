/*
 * Base for a list row that expands and collapses with a height animation. Subclasses inflate the
 * row into mHeldView and bind its child views. expandView measures the row twice: once after
 * setExpanded(true) and once after setExpanded(false). Subclasses change what is shown in
 * setExpanded, so the two measured heights differ by exactly that content. The height is pinned to
 * a start value, animated by HeightAnimation, and set back to WRAP_CONTENT when the animation
 * ends. reuse stops a running animation and clears the pinned height before the holder is bound
 * again.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;

public abstract class BookmarkExpandableViewHolder {
    public static final String TAG = BookmarkExpandableViewHolder.class.getSimpleName();

    public static final int EXPAND_ANIM_DURATION = 200;
    /**
     * With an unspecified height, measure() reports the full content height with no limit, so the
     * expanded height is not clipped to the parent.
     */
    public static final int HEIGHT_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    public final Context mContext;

    public View mHeldView;
    public HeightAnimation mExpandedAnim;
    /**
     * Normally set through setExpanded. The collapse path writes it directly so the expanded
     * content stays visible while the row shrinks.
     */
    public boolean mExpanded;
    public int mDefaultHeight;
    public int mExpandedHeight;
    public int mPosition;

    public BookmarkExpandableViewHolder(Context context) {
        mContext = context;
    }

    public abstract void bindViews();

    public void expandView(final boolean isExpand) {
        if (isExpand) {
            if (mExpanded) {
                return;
            }
            // Measuring the expanded height first leaves the views in the collapsed state, so the
            // row starts from what is already shown. setExpanded(true) then reveals the expanded
            // content while the pinned height clips it.
            measureExpandedHeight();
            measureDefaultHeight();
            mHeldView.getLayoutParams().height = mDefaultHeight;
            setExpanded(true);

            mExpandedAnim = new HeightAnimation(mHeldView, mDefaultHeight, mExpandedHeight);
            mExpandedAnim.setDuration(EXPAND_ANIM_DURATION);
            mExpandedAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Drops the fixed height so later content changes can resize the row.
                    mHeldView.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                    mHeldView.requestLayout();
                }
            });
        } else {
            if (!mExpanded) {
                return;
            }
            // This is the reverse order of the expand branch, so the views are left in the
            // expanded state and the content stays visible during the shrink. setExpanded(false)
            // runs only when the animation ends.
            measureDefaultHeight();
            measureExpandedHeight();
            mExpanded = false;
            mHeldView.getLayoutParams().height = mExpandedHeight;

            mExpandedAnim = new HeightAnimation(mHeldView, mExpandedHeight, mDefaultHeight);
            mExpandedAnim.setDuration(EXPAND_ANIM_DURATION);
            mExpandedAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setExpanded(false); // update view status change
                    mHeldView.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                    mHeldView.requestLayout();
                }
            });
        }
        mHeldView.startAnimation(mExpandedAnim);
    }

    public abstract View inflate(LayoutInflater layoutInflater, ViewGroup viewGroup);

    public void measureDefaultHeight() {
        // Switches the views to the collapsed state as a side effect; whichever measure method
        // runs last decides the state that is left.
        setExpanded(false);

        // getWidth is 0 before the view has been laid out. The AT_MOST spec lets the row measure
        // narrower than its current width.
        int width = (int) mHeldView.getWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        mHeldView.measure(widthSpec, HEIGHT_MEASURE_SPEC);
        int h = mHeldView.getMeasuredHeight();
        mDefaultHeight = h;
    }

    public void measureExpandedHeight() {
        setExpanded(true);

        int width = (int) mHeldView.getWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        mHeldView.measure(widthSpec, HEIGHT_MEASURE_SPEC);
        int h = mHeldView.getMeasuredHeight();
        mExpandedHeight = h;
    }

    public void reuse() {
        if (mExpandedAnim != null && mExpandedAnim.hasStarted()) {
            // Stops later frames from changing the height. mExpanded is not changed here.
            mExpandedAnim.stop();
        }
        if (mHeldView.getLayoutParams() != null) {
            mHeldView.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
