/*
 * Stub: stands in for the connection-error exception of the DataDroid request library
 * (com.foxykeep.datadroid), which no registry serves. Thrown when
 * no usable response came back (I/O failure, no response, or an error code from the server); the
 * request service reports it to the listeners as a connection error with its status code. It is
 * an ApiException because the operations declare only that type; the code also imports it as
 * c.b.a.a.a_2, and those callers point here.
 */
package vendor.datarequest.core.exception;

public class NoResultException extends ApiException {

    public static final long serialVersionUID = 1L;

    /** The status code, or -1 when there is none. */
    public final int statusCode;

    public NoResultException(String message) {
        this(message, -1);
    }

    public NoResultException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * The server's error code; a code that is not a number gives -1.
     */
    public NoResultException(String message, String errorCode) {
        this(message, parseCode(errorCode));
    }

    private static int parseCode(String errorCode) {
        try {
            return Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
