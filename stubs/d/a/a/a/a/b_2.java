/*
 * Stub: stands in for the base view of the zoomable image view library the code names
 * d.a.a.a.a (an image-view-touch library), which no registry serves. Written from its callers:
 * an ImageView drawn through a matrix, made of a base matrix that fits the image to the view by
 * its display type and a user matrix holding zoom and pan. getScale is the user zoom (1 = as
 * fitted), b(scale, durationMs) animates the zoom around the view centre, getBitmapRect is where
 * the image is drawn now. A bitmap is shown as an app.ad.bitmap.BitmapAdDrawable, which callers
 * read back through getDrawable.
 */
package d.a.a.a.a;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ad.bitmap.BitmapAdDrawable;
import app.ad.display.ImageDisplayType;

public class b_2 extends ImageView {

    /** Largest user zoom. */
    public static final float MAX_SCALE = 4f;

    public final Matrix baseMatrix = new Matrix();
    public final Matrix userMatrix = new Matrix();
    public final Matrix displayMatrix = new Matrix();
    public final float[] matrixValues = new float[9];

    public ImageDisplayType displayType = ImageDisplayType.FIT_TO_SCREEN;
    public ValueAnimator zoomAnimator;

    public b_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(ImageDisplayType type) {
        if (type != displayType) {
            displayType = type;
            resetMatrices();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new BitmapAdDrawable(bitmap));
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(resId == 0 ? null : getContext().getResources().getDrawable(resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        super.setImageDrawable(drawable);
        resetMatrices();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetMatrices();
        }
    }

    /**
     * Fits the current drawable to the view by the display type and drops any user zoom.
     */
    public void resetMatrices() {
        if (baseMatrix == null) {
            // called by the ImageView constructor, before the fields are set
            return;
        }
        baseMatrix.reset();
        userMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                float scale = 1f;
                if (displayType == ImageDisplayType.FIT_TO_SCREEN) {
                    scale = Math.min(viewWidth / width, viewHeight / height);
                }
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
            }
        }
        applyMatrix();
    }

    public void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        setImageMatrix(displayMatrix);
    }

    /**
     * The user zoom: 1 when the image is as fitted.
     */
    public float getScale() {
        userMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Where the image is drawn in the view, or null when there is no image.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        displayMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Zooms to the given scale around a point of the view, then keeps the image in bounds.
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        float current = getScale();
        if (current <= 0f) {
            return;
        }
        float delta = scale / current;
        userMatrix.postScale(delta, delta, centerX, centerY);
        keepInBounds();
        applyMatrix();
    }

    /**
     * Pans by the given distance, then keeps the image in bounds.
     */
    public void panBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        keepInBounds();
        applyMatrix();
    }

    /**
     * Centres the image on an axis where it is smaller than the view; on an axis where it is
     * larger, closes any gap between its edge and the view's edge.
     */
    public void keepInBounds() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0f;
        float dy = 0f;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0f) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0f) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (dx != 0f || dy != 0f) {
            userMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Animates the zoom to the given scale around the view centre over durationMs milliseconds.
     */
    public void b(float scale, float durationMs) {
        animateZoom(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void animateZoom(float scale, final float centerX, final float centerY, float durationMs) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        zoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        zoomAnimator.setDuration((long) durationMs);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        zoomAnimator.start();
    }
}
