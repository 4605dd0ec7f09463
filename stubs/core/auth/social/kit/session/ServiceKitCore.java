/*
 * Stub: stands in for the social-login kit's implementation, which no registry serves; it holds
 * the session store.
 */
package core.auth.social.kit.session;

import core.auth.social.kit.ServiceKit;
import core.auth.social.kit.session.manager.SessionStore;

public class ServiceKitCore extends ServiceKit {

    private final SessionStore sessionManager = new SessionStore();

    public SessionStore getSessionManager() {
        return sessionManager;
    }
}
