/*
 * Checked IOException subtype thrown after repeated failures to fetch the API token.
 */
package app.net.api;

import java.io.IOException;

public class TokenFetchException extends IOException {
    public static final long serialVersionUID = 1L;

    public TokenFetchException(String message) {
		super(message);
	}
}
