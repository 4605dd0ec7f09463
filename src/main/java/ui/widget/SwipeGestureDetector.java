/*
 * Detects a rightward swipe that starts at the left edge and reports it through
 * OnSwipeListener.onSwipe. onTouchEvent opens a 500 ms window when a down event lands within
 * edgeWidth pixels of the left. On the up event it tests the travel, scaled by density, and fires
 * onSwipe if the move qualifies; other events go to the base GestureDetector. The inner fling
 * listener only measures flings and takes no action. create sets the listener, density and edge
 * width; the bare constructor leaves them unset.
 */
package ui.widget;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.util.density.DensityUtils;

/**
 * 说明：Detect swipe event
 */
public class SwipeGestureDetector extends GestureDetector {

    public final static String TAG = SwipeGestureDetector.class.getSimpleName();

    /**
     * swipe由左至右的触发右滑面板的边缘触发范围
     */
    public float edgeWidth;
    public float downX, downY;
    public boolean edgeSwipe;
    public final Handler handler = new Handler();
    public float density;

    private static class SwipeListener extends SimpleOnGestureListener {
        private final Context context;

        /**
         * The swipe listener argument is not stored; only the context is kept, for
         * DensityUtils.toDp.
         */
        public SwipeListener(Context context, OnSwipeListener listener) { this.context = context; }

        @Override
        public boolean onFling(
            MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            double speedX = DensityUtils.toDp(velocityX, context);
            double speedY = Math.abs(DensityUtils.toDp(velocityY, context));
            // speedX keeps its sign, so a leftward fling never passes the 1000 threshold.
            if (speedX > 1000) {
                float x_1 = event1.getX();
                float y_1 = event1.getY();
                float x_2 = event2.getX();
                float y_2 = event2.getY();
                float dX = x_2 - x_1;
                float dXAbs = Math.abs(dX);
                float dY = y_2 - y_1;
                float dYAbs = Math.abs(dY);
                boolean isSwipeRightPermited = dX > 0;
                // A move counts as horizontal when its horizontal travel is more than twice its
                // vertical travel. For example, dX 100 against dY 40 passes, while dY 60 fails.
                boolean isHorizntal = dXAbs > dYAbs * 2;

                if (isSwipeRightPermited && isHorizntal) {
                    // a right fling is only detected here; no action is taken
                }
            }
            return super.onFling(event1, event2, velocityX, velocityY);
        }
    }

    /**
     * 创建手势探测器
     *
     * @param context {@link Context}
     */
    public static SwipeGestureDetector create(Context context, OnSwipeListener listener, float density) {
        GestureDetector.SimpleOnGestureListener gestureListener =
            new SwipeListener(context, listener);
        SwipeGestureDetector gestureDetector =
            new SwipeGestureDetector(context, gestureListener);
        gestureDetector.listener = listener;
        gestureDetector.density = density;
        // default edgeWidth
        gestureDetector.edgeWidth = density;
        return gestureDetector;
    }

    public SwipeGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public OnSwipeListener listener;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The posted runnable clears edgeSwipe after 500 ms, so the up event must come
                // within that time after an edge touch.
                if (event.getX() < edgeWidth) {
                    edgeSwipe = true;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            edgeSwipe = false;
                        }
                    }, 500);
                    downX = event.getX();
                    downY = event.getY();
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_POINTER_UP:
                // When an extra finger lifts, the edge swipe is dropped, so that gesture cannot
                // fire onSwipe.
                edgeSwipe = false;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                float dX = event.getX() - downX;
                // Travel is divided by density before the tests. For example, a move of 90 px
                // right and 30 px down at density 3 gives 30 and 10. That passes the
                // twice-as-horizontal test and the 0.2 minimum.
                float dXdp = dX / density;
                float dXAbs = Math.abs(dXdp);
                float dY = event.getY() - downY;
                float dYAbs = Math.abs(dY / density);
                boolean isSwipeRightPermited = dXdp > 0;
                boolean isHorizntal = dXAbs > dYAbs * 2;

                if (isSwipeRightPermited && isHorizntal && dXAbs > 0.2f && edgeSwipe) {
                    listener.onSwipe();
                    // Returning true consumes the up event without passing it to the base
                    // detector.
                    return true;
                }
                // The flag is reset, so the next gesture must again start at the edge to qualify.
                edgeSwipe = false;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSwipeListener {
        /** 执行右滑动作 */
        void onSwipe();
    }

}
