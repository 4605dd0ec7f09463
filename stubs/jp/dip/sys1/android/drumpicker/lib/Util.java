/*
 * Stub: stands in for the DrumPicker library's helper (jp.dip.sys1.android.drumpicker.lib.Util),
 * which no registry serves. Written from its one caller.
 */
package jp.dip.sys1.android.drumpicker.lib;

import android.content.Context;

public class Util {

    /**
     * The display density: pixels per dp.
     */
    public static float getDisplayScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
