/*
 * Stub: stands in for the social-login SDK's context, which no registry serves; the same object
 * as e.b.a.a.e.c_2 under its plain names: checkInitialized() is a(), authManager is l.
 * apiServerUrl is the server URL the app set the SDK up with; nothing contacts it.
 */
package sdk.social.android.client.login;

import sdk.social.android.client.auth.AuthManager;
import sdk.social.android.client.login.impl.AuthManagerImpl;

public class SdkContextImpl extends e.b.a.a.e.c_2 {

    public final String apiServerUrl;
    public final AuthManager authManager;

    public SdkContextImpl(String apiServerUrl, boolean initialized) {
        this(new AuthManagerImpl(), apiServerUrl, initialized);
    }

    private SdkContextImpl(AuthManagerImpl authManager, String apiServerUrl, boolean initialized) {
        super(authManager, initialized);
        this.authManager = authManager;
        this.apiServerUrl = apiServerUrl;
    }

    public void checkInitialized() {
        a();
    }
}
