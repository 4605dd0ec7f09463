package line.api.listener;

/**
 * Result listener for async API calls.
 *
 */
public interface ResultListener {
	/**
	 * Receives the event of a completed asynchronous call.
	 */
	void onResult(ApiEvent event);
}
