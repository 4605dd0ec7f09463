/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the marker drawn at the highlighted entry, a view inflated from a
 * layout.
 */
package c.c.a.a.d;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

public class e_2 {

    public final View view;

    public e_2(Context context, int layoutResource) {
        c.c.a.a.k.f_2.init(context);
        view = LayoutInflater.from(context).inflate(layoutResource, null);
    }

    /**
     * Draws the marker view centred above the point (posx, posy).
     */
    public void a(Canvas canvas, float posx, float posy) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int saved = canvas.save();
        canvas.translate(posx - view.getWidth() / 2f, posy - view.getHeight());
        view.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
