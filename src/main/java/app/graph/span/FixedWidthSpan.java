/*
 * Span that draws nothing and reserves a fixed gap of width pixels in place of its text, leaving
 * the font metrics untouched.
 */
package app.graph.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class FixedWidthSpan extends ReplacementSpan {
    public int width;

    public FixedWidthSpan(int width) {
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        return;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return width;
    }
}
