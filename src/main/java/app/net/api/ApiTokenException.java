/*
 * Unchecked exception thrown when the token endpoint returns a response that is not valid.
 */
package app.net.api;

public class ApiTokenException extends RuntimeException {
    public static final long serialVersionUID = 1L;
}
