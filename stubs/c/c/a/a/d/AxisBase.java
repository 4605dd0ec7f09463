/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: what both axes share.
 */
package c.c.a.a.d;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    /**
     * Whether a grid line is drawn at each label.
     */
    public boolean l = true;
    /**
     * Whether the axis line is drawn along the plotting area.
     */
    public boolean z = true;
    /**
     * Whether the labels are drawn.
     */
    public boolean k = true;
    /**
     * Grid line width in pixels.
     */
    public float h = c.c.a.a.k.f_2.a(1f);
    /**
     * Grid line dash, or null for solid lines.
     */
    public DashPathEffect n = null;
    public int gridColor = Color.LTGRAY;
    public int axisLineColor = Color.GRAY;
}
