/*
 * Stub: stands in for the exception of the obfuscated OAuth 1.0a library (f.a.*), which no
 * registry serves: any failure of a token step (network, server refusal, bad answer).
 */
package f.a.e;

public class c_2 extends Exception {

    public static final long serialVersionUID = 1L;

    public c_2(String message) {
        super(message);
    }

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }
}
