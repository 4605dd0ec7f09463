package line.api.listener;

/**
 * Error listener for async API calls.
 *
 */
public interface ErrorListener {
	/**
	 * Receives the event of an asynchronous call that failed.
	 */
	void onError(ApiEvent event);
}
