/*
 * Stub: stands in for the login-future type of the social-login SDK, which no registry serves.
 * e.b.a.a.e.d.b_2 is its implementation.
 */
package line.api.listener;

public interface b_2 {
}
