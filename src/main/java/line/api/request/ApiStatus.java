package line.api.request;

/**
 * API call status
 *
 */
public enum ApiStatus {
	/**
	 * PROCESSING is the only non-terminal state; the other three end a call.
	 */
	PROCESSING,
	SUCCESS,
	FAILED,
	CANCELED;
}
