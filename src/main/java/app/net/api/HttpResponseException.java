/*
 * Unchecked exception carrying the status code and message read from a failed HTTP connection.
 */
package app.net.api;

public class HttpResponseException  extends RuntimeException {
	public int mResponseCode;
	public String mResponseMessage;
    public static final long serialVersionUID = 1L;

	public HttpResponseException(int responseCode, String responseMessage) {
		mResponseCode = responseCode;
		mResponseMessage = responseMessage;
	}

	@Override
	public String toString() {
		// Produces, for example,
		// "app.net.api.HttpResponseException:mResponseCode=404,mResponseMessage=Not Found".
		StringBuilder logBuf = new StringBuilder();
		logBuf.append(HttpResponseException.class.getName());
		logBuf.append(":mResponseCode=" + mResponseCode);
		logBuf.append(",mResponseMessage=" + mResponseMessage);
		return logBuf.toString();
	}
}
