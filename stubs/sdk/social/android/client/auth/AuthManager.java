/*
 * Stub: stands in for the social-login SDK's auth manager type, which no registry serves; the
 * plain name of e.b.a.a.i.a_2.
 */
package sdk.social.android.client.auth;

public interface AuthManager extends e.b.a.a.i.a_2 {
}
