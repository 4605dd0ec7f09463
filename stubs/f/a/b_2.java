/*
 * Stub: stands in for the provider type of the obfuscated OAuth 1.0a library (f.a.*) that
 * TwitterLoginWebViewActivity uses, which no registry serves. Written from its callers:
 * b(consumer, callback) gets a request token and returns the URL where the user authorizes it;
 * a(consumer, verifier) trades it for the access token. f.a.d.b_2 is the working provider.
 */
package f.a;

public interface b_2 {

    String b(a_2 consumer, String callbackUrl) throws f.a.e.c_2;

    void a(a_2 consumer, String verifier) throws f.a.e.c_2;
}
