/*
 * Stub: stands in for the social-login SDK's login future type, which no registry serves; the
 * plain name of line.api.listener.b_2.
 */
package sdk.social.android.client.auth;

public interface LoginFuture extends line.api.listener.b_2 {
}
