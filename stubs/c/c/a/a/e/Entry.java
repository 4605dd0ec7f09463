/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: one data point.
 */
package c.c.a.a.e;

public class Entry {
    public final float value;
    /**
     * Position on the X axis, an index into the chart data's X labels.
     */
    public final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
