/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the chart's plotting area.
 */
package c.c.a.a.k;

import android.graphics.RectF;

public class ViewPortHandler {

    /**
     * The content rectangle the data is plotted in, in view pixels. The chart updates this same
     * object on every layout and draw, so a holder of it always sees the current area.
     */
    public final RectF b = new RectF();
}
