package app.navigation.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Moves and resizes a view inside a RelativeLayout by changing its left and top margins and its
 * size, instead of applying a matrix transform.
 */
public class RectTransitionAnimation extends Animation {
    /** The view that will be transformed **/
    public View target;

    /** The size and coordinates of the original starting rect **/
    public Rect fromRect;

    /** The size and coordinates of the final ending rect **/
    public Rect toRect;

    /** Constructor
     * @param v The view that will be resized and moved during the animation.
     * @param duration The duration of the animation, in ms
     * @param from The coordinates of the Rect that starts as the target area.
     * @param to The coordinates of the Rect where the target ends.
     * */
    public RectTransitionAnimation(View v, int duration, Rect from, Rect to) {
        setDuration(duration);
        target = v;
        target.setVisibility(View.VISIBLE);
        fromRect = from;
        toRect = to;

        // Despite their names, fromwidth and fromheight hold the left and top position, while
        // fromx and fromy hold the width and height.
        float fromwidth = fromRect.left;
        float fromheight = fromRect.top;
        float fromx = fromRect.width();
        float fromy = fromRect.height();

        // This replaces the view's layout params, so the target must sit in a RelativeLayout;
        // otherwise the cast in applyTransformation fails.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int)fromx, (int)fromy);
        layoutParams.setMargins((int)fromwidth, (int)fromheight, 0, 0);

        layoutParams.width = (int)fromx;
        layoutParams.height = (int)fromy;
        target.setLayoutParams(layoutParams);
        target.requestLayout();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) target.getLayoutParams();
        // Linear blend between the two rects. For example, left 0 to 100 at time 0.25 gives a
        // margin of 25.
        float newleftmargin = fromRect.left + (toRect.left - fromRect.left) * interpolatedTime;
        float newtopmargin = fromRect.top + (toRect.top - fromRect.top) * interpolatedTime;
        float newwidth = fromRect.width() + (toRect.width() - fromRect.width()) * interpolatedTime;
        float newheight = fromRect.height() + (toRect.height() - fromRect.height()) * interpolatedTime;
        // Values are cut to whole pixels, and the right and bottom margins are always zero.
        p.setMargins((int)newleftmargin, (int)newtopmargin, 0, 0);
        p.width = (int)newwidth;
        p.height = (int)newheight;

        target.requestLayout();
    }
}
