/*
 * Wraps one bitmap as a Drawable that draws it unscaled at the canvas origin, with dithering and
 * bitmap filtering on its paint. Alpha and colour filter changes go to that same paint. The size
 * read from the bitmap at construction serves as both the intrinsic and the minimum size, and is 0
 * by 0 for a null bitmap.
 */
package app.ad.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BitmapAdDrawable extends Drawable {

    public Paint paint;
    public Bitmap bitmap;
    public int width;
    public int height;

    public BitmapAdDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = this.bitmap != null ? this.bitmap.getWidth() : 0;
        this.height = this.bitmap != null ? this.bitmap.getHeight() : 0;

        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    public void draw(Canvas canvas) {
        // Drawing is skipped when the bitmap is missing or recycled, because drawing a recycled
        // bitmap throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
    }

    public int getOpacity() {
        return -3;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    public int getMinimumWidth() {
        return width;
    }

    public int getMinimumHeight() {
        return height;
    }

}
