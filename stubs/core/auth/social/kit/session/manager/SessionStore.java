/*
 * Stub: stands in for the social-login kit's session store, which no registry serves. No sign-in
 * service stands behind the kit, so no session is ever stored, and clearAll() has nothing to
 * remove.
 */
package core.auth.social.kit.session.manager;

public class SessionStore {

    public void clearAll() {
    }
}
