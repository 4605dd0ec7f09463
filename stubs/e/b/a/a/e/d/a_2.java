/*
 * Stub: stands in for the auth-manager implementation of the obfuscated social-login SDK
 * (e.b.a.a.*), which no registry serves. a(activity, locale, flag) starts a login and returns its
 * future. No sign-in service stands behind it: the login finishes at once, failed with no token,
 * unless a test has set nextAccessToken, which the next login then succeeds with.
 */
package e.b.a.a.e.d;

import android.app.Activity;

import java.util.Locale;

import sdk.social.android.client.login.impl.LoginFutureImpl;

public class a_2 implements e.b.a.a.i.a_2 {

    /** The token the next login yields; used once, then cleared. */
    public static e.b.a.a.j.a_2 nextAccessToken;

    public LoginFutureImpl current;

    public synchronized line.api.listener.b_2 a(Activity activity, Locale locale, boolean flag) {
        LoginFutureImpl future = new LoginFutureImpl();
        e.b.a.a.j.a_2 token = nextAccessToken;
        nextAccessToken = null;
        if (token != null) {
            future.finish(b_2.Progress.SUCCESS, token, null);
        } else {
            future.finish(b_2.Progress.FAILED, null, new IllegalStateException("No sign-in service is available."));
        }
        current = future;
        return future;
    }
}
