/*
 * Stub: stands in for the touch view of the zoomable image view library the code names
 * d.a.a.a.a (an image-view-touch library), which no registry serves. Written from its callers:
 * on the base view b_2 it adds pinch zoom, a double tap that zooms in (or back out to 1), panning
 * with one finger while zoomed, and a single-tap listener. a(bitmapRect, out) puts into out the
 * part of the image that lies inside the view; the field v holds it for the pager that asks.
 */
package d.a.a.a.a;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.ad.touch.ImageTouchListener;

public class a_2 extends b_2 {

    /** Zoom a double tap goes to from the fitted image. */
    public static final float DOUBLE_TAP_SCALE = 2f;
    /** Duration of the double-tap zoom, in milliseconds. */
    public static final float DOUBLE_TAP_DURATION_MS = 200f;

    /** The part of the image inside the view, as last filled by a(RectF, RectF). */
    public final RectF v = new RectF();

    public ImageTouchListener singleTapListener;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                animateZoom(target, e.getX(), e.getY(), DOUBLE_TAP_DURATION_MS);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(ImageTouchListener listener) {
        this.singleTapListener = listener;
    }

    /**
     * Puts into out the part of bitmapRect that lies inside the view; a null rect gives an empty
     * one.
     */
    public void a(RectF bitmapRect, RectF out) {
        if (bitmapRect == null) {
            out.setEmpty();
            return;
        }
        out.set(Math.max(bitmapRect.left, 0f), Math.max(bitmapRect.top, 0f),
                Math.min(bitmapRect.right, getWidth()), Math.min(bitmapRect.bottom, getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
