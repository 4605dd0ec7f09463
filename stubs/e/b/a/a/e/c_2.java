/*
 * Stub: stands in for the context implementation of the obfuscated social-login SDK
 * (e.b.a.a.*), which no registry serves. a() checks that the SDK was set up; l is its auth
 * manager. sdk.social.android.client.login.SdkContextImpl is the same object under its plain
 * names.
 */
package e.b.a.a.e;

public class c_2 implements e.b.a.a.a_2 {

    public final e.b.a.a.i.a_2 l;
    public final boolean initialized;

    public c_2(e.b.a.a.i.a_2 authManager, boolean initialized) {
        this.l = authManager;
        this.initialized = initialized;
    }

    public void a() {
        if (!initialized) {
            throw new IllegalStateException("The social-login SDK is not initialized.");
        }
    }
}
