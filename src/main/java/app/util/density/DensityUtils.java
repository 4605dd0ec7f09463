/*
 * Converts pixels to dp: at densityDpi 480 the divisor is 3.0, so 300 px gives 100 dp; a null
 * Context gives 0.
 */
package app.util.density;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
	public static double toDp(double px, Context c) {
		if (c == null) {
			return 0.0;
		} else {
			DisplayMetrics m = c.getResources().getDisplayMetrics();
			double dp = m.densityDpi / 160F;
			return px / dp;
		}
	}
}
