/*
 * Animation that changes a view's layout height step by step instead of transforming its drawing;
 * stop freezes the height where it is.
 */
package jp.quatenex.welsalio.android.viewer.activity.feed.list.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    public int mFromHeight;
    public int mToHeight;
    public View mAnimatedView;
    public boolean mStopped;

    public HeightAnimation(View animatedView, int fromHeight, int toHeight) {
        mAnimatedView = animatedView;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        mStopped = false;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (mStopped) return;

        // Linear between the two ends, shaped by the interpolator. For example, from 100 to 300 at
        // interpolatedTime 0.5 gives 100 + (int)(200 * 0.5) = 200.
        int newHeight = mFromHeight + (int) ((mToHeight - mFromHeight) * interpolatedTime);
        mAnimatedView.getLayoutParams().height = newHeight;
        mAnimatedView.requestLayout();
    }

    @Override
    public void reset() {
        super.reset();
        // After a reset, a stopped animation can run again.
        mStopped = false;
    }

    public void stop() {
        mStopped = true;
    }
}
