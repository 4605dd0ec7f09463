/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: what axes and the legend share.
 */
package c.c.a.a.d;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public abstract class ComponentBase {
    /**
     * Whether the part is drawn at all.
     */
    public boolean a = true;
    /**
     * Horizontal offset of the labels, in pixels.
     */
    public float b = c.c.a.a.k.f_2.a(5f);
    /**
     * Vertical offset of the labels, in pixels.
     */
    public float c_4 = c.c.a.a.k.f_2.a(5f);
    public Typeface d = null;
    /**
     * Text size in pixels.
     */
    public float e = c.c.a.a.k.f_2.a(10f);
    /**
     * Text colour.
     */
    public int f = Color.BLACK;

    /**
     * Sets the text size, in dp.
     */
    public void a(float size) {
        e = c.c.a.a.k.f_2.a(size);
    }

    /**
     * Sets the paint up for this part's labels.
     */
    public void applyText(Paint paint) {
        paint.setTextSize(e);
        paint.setColor(f);
        paint.setTypeface(d);
    }
}
