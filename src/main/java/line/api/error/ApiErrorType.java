package line.api.error;

/**
 * Error type when API call failed.
 *
 */
public enum ApiErrorType {
	/**
	 * Classifies why an API call failed; UNKNOWN covers anything unmatched.
	 */
	NOT_FOUND_ACCESS_TOKEN,
	SERVER_ERROR,
	ILLEGAL_RESPONSE,
	UNKNOWN;
}
