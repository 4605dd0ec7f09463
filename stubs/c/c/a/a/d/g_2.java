/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: a Y axis, on the left or the right of the plotting area.
 */
package c.c.a.a.d;

public class g_2 extends AxisBase {

    /**
     * Where the labels go: outside the plotting area, beside it.
     */
    public enum b_2 {
        OUTSIDE_CHART,
    }

    public b_2 J = b_2.OUTSIDE_CHART;
    /**
     * Label formatter; null gives the plain number.
     */
    public c.c.a.a.f.f_2 q = null;
    /**
     * Lowest value of the axis, or NaN to start at the lowest value of the data.
     */
    public float C = Float.NaN;
    /**
     * Number of labels, evenly spaced from the bottom to the top of the axis.
     */
    public int u = 6;
    /**
     * Whether the axis runs downward, the lowest value at the top.
     */
    public boolean y = false;
    /**
     * The label values of the last drawing, bottom to top.
     */
    public float[] r = new float[0];

    public String format(float value) {
        if (q != null) {
            return q.a(value, this);
        }
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
