/*
 * Stub: stands in for the entry class of the social-login SDK (sdk.social.android.client), which
 * no registry serves; the same SDK as the obfuscated e.b.a.a.*, whose context it hands out.
 */
package sdk.social.android.client;

public final class LoginSdk {

    private LoginSdk() {
    }

    public static e.b.a.a.a_2 getSdkContext() {
        return e.b.a.a.c_2.a();
    }
}
