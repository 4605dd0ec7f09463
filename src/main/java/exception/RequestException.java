/*
 * Checked exception with no members of its own; RequestFetcher converts it into an
 * InterruptedRequestException.
 */
package exception;

public class RequestException extends Exception {

    public static final long serialVersionUID = 1756851700488937314L;

}
