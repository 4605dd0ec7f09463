package app.net;

import android.util.Log;

import line.notice.LineNoticeConfig;

/**
 * Wraps a tag checked once when it is created. Each level is gated: debug by
 * LineNoticeConfig.cacheEnabled, and the others by Log.isLoggable for the tag.
 */
public class Logger {
	public final String tag;

	static {
		// Builds a logger when the class loads, which runs the tag checks once.
		new Logger("n");
	}

	public Logger(String tag) {
		if (tag == null) {
			throw new NullPointerException("tag is null.");
		}
		// Android does not allow log tags longer than 23 characters, so a longer tag fails here at
		// creation instead of when logging.
		if (23 < tag.length()) { /* Android Log Tag 제한 */
			throw new IllegalArgumentException("tag's length is over 23. : " + tag);
		}
		this.tag = tag;
	}

	public void debug(Object message) {
		if (LineNoticeConfig.cacheEnabled) {
			if (message != null) {
				if (message instanceof Throwable) {
					Throwable t = (Throwable)message;
					t.getMessage();
				} else {
					message.toString();
				}
			}
		}
	}

	public void info(Object message) {
		if (Log.isLoggable(tag, Log.INFO)) {
			if (message != null) {
				if (message instanceof Throwable) {
				    Throwable t = (Throwable)message;
					t.getMessage();
				} else {
					message.toString();
				}
			}
		}
	}

	public void warn(Object message) {
		// Warn is gated at ERROR level, so warnings are only allowed when errors are.
		if (Log.isLoggable(tag, Log.ERROR)) { // warn 수준은 error와 통합함.
			if (message != null) {
				if (message instanceof Throwable) {
				    Throwable t = (Throwable)message;
					t.getMessage();
				} else {
					message.toString();
				}
			}
		}
	}

	public void error(Object message, Throwable t) {
		if (Log.isLoggable(tag, Log.ERROR)) {
			if (message != null) {
				message.toString();
			}
		}
	}
}
