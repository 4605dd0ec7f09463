/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: the chart data, X labels and lines.
 */
package c.c.a.a.e;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    public final List<String> xVals;
    public final List<g_2> dataSets;

    /**
     * Empty data: no labels and no lines.
     */
    public f_2() {
        this(new ArrayList<String>(), new ArrayList<g_2>());
    }

    public f_2(List<String> xVals, List<g_2> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /**
     * The number of X positions: the labels, or the highest entry index + 1 when that is more.
     */
    public int getXCount() {
        int count = xVals.size();
        for (g_2 set : dataSets) {
            for (Entry e : set.entries) {
                count = Math.max(count, e.xIndex + 1);
            }
        }
        return count;
    }
}
