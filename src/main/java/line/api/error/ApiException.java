/*
 * Exception for failed API calls. Its message joins the given text, the LoginErrorType and, only
 * when the code is non-negative, the error code.
 */
package line.api.error;

/**
 * Exception class when API call get failed.
 *
 */
public class ApiException extends Exception {
	public static final long serialVersionUID = 1L;

	public ApiException(final LoginErrorType error, final int errorCode, final String message, final Throwable t) {
		super((message != null ? message : "") + " error=" + error + (errorCode >= 0 ? ", errorCode=" + errorCode : ""), t);
	}
	public ApiException(final LoginErrorType error, final String message) {
		// Passing -1 leaves out the errorCode part. A null message becomes "error=X".
		this(error, -1, message, null);
	}
}
