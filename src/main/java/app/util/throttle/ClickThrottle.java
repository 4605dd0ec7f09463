/*
 * Rejects clicks that come within 500 ms of the last accepted one. A click at 1000 ms is accepted,
 * one at 1300 rejected, and one at 1500 accepted.
 */
package app.util.throttle;

import android.content.Context;

public class ClickThrottle {
	public long lastAcceptedTime;

	public ClickThrottle(Context context) {
	}

	/**
	 * クリックスロットルユーティリティ。
	 * @return true: 許可
	 *         false: 拒否
	 */
	public boolean tryAcquire() {
		long now = System.currentTimeMillis();
		if (now - lastAcceptedTime < 500L) {
			return false;
		} else {
			lastAcceptedTime = now;
			return true;
		}
	}
}
