/*
 * Stub: stands in for the custom-error exception of the DataDroid request library
 * (com.foxykeep.datadroid), which no registry serves. Callers
 * subclass it; the request service reports it to the listeners as a custom error.
 */
package vendor.datarequest.core.exception;

public abstract class InterruptedRequestException extends Exception {

    public static final long serialVersionUID = 1L;

    public InterruptedRequestException(Throwable cause) {
        super(cause);
    }
}
