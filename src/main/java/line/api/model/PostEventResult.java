/*
 * Result of posting an event: a version, timestamp and message id, plus the mids the event could
 * not reach.
 */
package line.api.model;

import java.util.Arrays;

/**
 * Result of API.
 */
public class PostEventResult {

	public final int version;
	public final long timestamp;
	public final String messageId;
	public final String[] failedMids;

	public PostEventResult(int version, long timestamp, String messageId, String... failedMids) {
		this.version = version;
		this.timestamp = timestamp;
		this.messageId = messageId;
		// The varargs array is stored by reference. With no trailing arguments it is an empty
		// array, not null.
		this.failedMids = failedMids;
	}

	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		build.append("PostEventResult [version=").append(version).append(", timestamp=").append(timestamp);
		// Arrays.toString prints the element values and prints "null" for a null array.
		build.append(", messageId=").append(messageId).append(", failedMids=").append(Arrays.toString(failedMids)).append("]");
		return build.toString();
	}
}
