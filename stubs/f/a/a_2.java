/*
 * Stub: stands in for the consumer type of the obfuscated OAuth 1.0a library (f.a.*) that
 * TwitterLoginWebViewActivity uses, which no registry serves. Written from its callers: after a
 * token step, c holds the token and d.c its secret. f.a.d.a_2 is the working consumer.
 */
package f.a;

public abstract class a_2 {

    /** The consumer key and secret the app was given. */
    public final String consumerKey;
    public final String consumerSecret;

    /** The current token (request token, then access token); null before the first step. */
    public String c;

    /** The secret of the current token. */
    public final Secret d = new Secret();

    public static class Secret {
        public String c;
    }

    protected a_2(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /**
     * Signs a request and returns the value of its Authorization header. oauthParams are the
     * protocol parameters to send besides the common ones (oauth_callback, oauth_verifier).
     */
    public abstract String sign(String method, String url, java.util.Map<String, String> oauthParams)
            throws f.a.e.c_2;
}
