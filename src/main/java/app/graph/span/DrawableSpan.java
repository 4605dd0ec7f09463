/*
 * Replacement span that draws a resource drawable in place of its text and caches it through a
 * weak reference so it can be reloaded after collection. getSize reports the drawable's width plus
 * 6 pixels and, when font metrics are given, sets ascent and top to minus its height so the line
 * makes room for it. draw shifts the canvas by the alignment before drawing. getCachedDrawable
 * casts this to ResourceDrawableSpan, so only that subclass can be used.
 */
package app.graph.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

public abstract class DrawableSpan extends ReplacementSpan {

    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_BOTTOM = 2;

    public final int alignment;

    /** {@link Drawable} をキャッシュするための WeakReference */
    public WeakReference<Drawable> drawableRef;

    public DrawableSpan() {
        this(0);
    }

    /**
     * コンストラクタ
     * @param alignment テキストと画像の位置調整のための設定値
     */
    public DrawableSpan(int alignment) {
        this.alignment = alignment;
    }

    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();
        int transY = 0;
        // Center puts the drawable's bottom on the line bottom, then lifts it by the font descent;
        // bottom 60, height 40 and descent 8 give transY 12.
        if (alignment == ALIGNMENT_CENTER) {
            transY = bottom - d.getBounds().bottom;
            if (alignment == ALIGNMENT_CENTER) {
                transY -= paint.getFontMetricsInt().descent;
            }
        } else if (alignment == ALIGNMENT_BOTTOM) {
            // Bottom places the drawable 2 pixels below the line top; any other value, including
            // the default 0, leaves transY at 0.
            transY = top + 2;
        }
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    /** {@inheritDoc} */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
             fm.ascent = -rect.bottom;
             fm.descent = 0;
             fm.top = fm.ascent;
             fm.bottom = 0;
        }

        return rect.right + 6;
    }

    /**
     * {@link Drawable} を取得する
     * @return {@link Drawable}
     */
    public final Drawable getCachedDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        // A failed load leaves drawable null and the reference then holds null, so the next call
        // tries the resource again; bounds are set to the intrinsic size that getSize and draw
        // rely on.
        if (drawable == null) {
            // リソースから Drawable を生成する
            ResourceDrawableSpan span = (ResourceDrawableSpan) this;
            try {
                drawable = span.context.getResources().getDrawable(span.resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } catch (Exception e) {
            }
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

}
