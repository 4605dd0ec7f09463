/*
 * Stub: stands in for the access token of the obfuscated social-login SDK (e.b.a.a.*), which no
 * registry serves: b is the access token, d the refresh token.
 */
package e.b.a.a.j;

public class a_2 {
    public final String b;
    public final String d;

    public a_2(String accessToken, String refreshToken) {
        this.b = accessToken;
        this.d = refreshToken;
    }
}
