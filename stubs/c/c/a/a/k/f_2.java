/*
 * Stub: part of a small stand-in for the obfuscated line-chart library (c.c.a.a.*) that
 * AnalyticsLineGraph and LineGraphMarker are built on, which no registry serves. Written from
 * those callers. This class: unit helpers.
 */
package c.c.a.a.k;

import android.content.Context;
import android.util.DisplayMetrics;

public final class f_2 {

    /**
     * The display metrics, set by the first chart or marker built; null until then.
     */
    public static DisplayMetrics a;

    private f_2() {
    }

    public static void init(Context context) {
        if (a == null) {
            a = context.getResources().getDisplayMetrics();
        }
    }

    /**
     * dp to pixels; the value is returned unchanged while no display metrics are known.
     */
    public static float a(float dp) {
        return a == null ? dp : dp * a.density;
    }
}
