/*
 * Stub: stands in for the entry class of the social-login kit (core.auth.social.kit), which no
 * registry serves. initialize(context) sets the kit up once; getInstance() returns it.
 */
package core.auth.social.kit;

import android.content.Context;

import core.auth.social.kit.session.ServiceKitCore;

public abstract class ServiceKit {

    private static ServiceKit instance;

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ServiceKitCore();
        }
    }

    public static synchronized ServiceKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ServiceKit.initialize has not been called.");
        }
        return instance;
    }
}
