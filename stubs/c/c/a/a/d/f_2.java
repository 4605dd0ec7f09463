/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the X axis, whose labels are the chart data's X labels.
 */
package c.c.a.a.d;

public class f_2 extends AxisBase {

    public enum a_2 {
        BOTTOM,
    }

    public a_2 B = a_2.BOTTOM;
    /**
     * Least space between two labels, in characters; labels that would come closer are skipped.
     */
    public int w = 4;
}
