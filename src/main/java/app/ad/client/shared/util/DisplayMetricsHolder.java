/*
 * Shares one static DisplayMetrics slot, which stays null until some caller assigns it.
 */
package app.ad.client.shared.util;

import android.util.DisplayMetrics;

public class DisplayMetricsHolder {
    public static DisplayMetrics displayMetrics;
}
