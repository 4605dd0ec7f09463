/*
 * Holds the Logger tagged "LAN" that LineNoticeConfig uses for warnings and debug lines.
 */
package line.notice;

import app.net.Logger;

public class LineNoticeLog {

	public static final Logger log = new Logger("LAN");

	 
}
