/*
 * Holds a server status code and message in final fields, and prints them in a bracketed form.
 */
package line.api.error;

public class ServerError {

	public final int statusCode;
	public final String statusMessage;
	
	public ServerError(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		// The printed label is LineSdkServerError rather than the class name.
		build.append("LineSdkServerError [statusCode=").append(statusCode).append(", statusMessage=").append(statusMessage).append("]");
		return build.toString();
	}
}
