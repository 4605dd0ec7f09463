/*
 * Stub: stands in for the social-login SDK's auth manager, which no registry serves; the plain
 * name of e.b.a.a.e.d.a_2, whose logins it runs. currentLoginFuture() is the last login started.
 */
package sdk.social.android.client.login.impl;

import sdk.social.android.client.auth.AuthManager;
import sdk.social.android.client.auth.LoginFuture;

public class AuthManagerImpl extends e.b.a.a.e.d.a_2 implements AuthManager {

    public synchronized LoginFuture currentLoginFuture() {
        return current;
    }
}
