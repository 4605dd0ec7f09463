package line.api.error;

/**
 * Error type when Login API call failed.
 *
 */
public enum LoginErrorType {
	/**
	 * Classifies which stage of login failed; UNKNOWN covers anything unmatched.
	 */
	FAILED_START_LOGIN_ACTIVITY,
	FAILED_A2A_LOGIN,
	FAILED_WEB_LOGIN,
	UNKNOWN;
}
