/*
 * Holds one process-wide static boolean flag, set through setEnabled.
 */
package app.util.flag;

public class SwitchHolder {
	public static boolean enabled;

	public static void setEnabled(boolean enabled) {
		SwitchHolder.enabled = enabled;
	}
}
