/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*), which no
 * registry serves. This class: one line, its entries and its look.
 */
package c.c.a.a.e;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class g_2 {

    /**
     * Size of the dot drawn at each entry, in pixels.
     */
    public float t = c.c.a.a.k.f_2.a(4f);
    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(51, 153, 204);
    public float lineWidth = c.c.a.a.k.f_2.a(1.5f);

    /**
     * @param entries the points, in any order; they are kept sorted by X index
     */
    public g_2(List<Entry> entries, String label) {
        this.entries = new ArrayList<Entry>(entries);
        Collections.sort(this.entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return lhs.xIndex < rhs.xIndex ? -1 : (lhs.xIndex == rhs.xIndex ? 0 : 1);
            }
        });
        this.label = label;
    }

    /**
     * @return the line colour
     */
    public int D() {
        return color;
    }

    /**
     * @return the entry whose X index is nearest the given one, or null when there is none
     */
    public Entry nearest(int xIndex) {
        Entry best = null;
        for (Entry e : entries) {
            if (best == null || Math.abs(e.xIndex - xIndex) < Math.abs(best.xIndex - xIndex)) {
                best = e;
            }
        }
        return best;
    }
}
