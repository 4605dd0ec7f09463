/*
 * Stub: stands in for the data-error exception of the DataDroid request library
 * (com.foxykeep.datadroid), which no registry serves. Thrown by a
 * request operation when the server's data cannot be used; the request service reports it to the
 * listeners as a data error. The code also imports it as common.exception.ApiException,
 * app.exception.ApiException and c.b.a.a.c_2; those callers point here.
 */
package vendor.datarequest.core.exception;

public class ApiException extends Exception {

    public static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
