/*
 * Stub: stands in for the entry class of the obfuscated social-login SDK (e.b.a.a.*), which no
 * registry serves. a(context, channel, apiServerUrl, authServerUrl) sets the SDK up; a() returns
 * its context. A sign-in service is not rebuilt: nothing is contacted, and a login yields no token
 * unless a test sets one (see e.b.a.a.e.d.a_2.nextAccessToken).
 */
package e.b.a.a;

import android.content.Context;

import sdk.social.android.client.login.SdkContextImpl;

public final class c_2 {

    private static SdkContextImpl context;

    private c_2() {
    }

    public static synchronized void a(Context appContext, int channelId, String apiServerUrl, String authServerUrl) {
        context = new SdkContextImpl(apiServerUrl, true);
    }

    /**
     * Before a(context, ...) the context is there but not initialized: its check throws.
     */
    public static synchronized a_2 a() {
        if (context == null) {
            context = new SdkContextImpl(null, false);
        }
        return context;
    }
}
