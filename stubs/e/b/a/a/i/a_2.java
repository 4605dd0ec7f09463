/*
 * Stub: stands in for the auth-manager type of the obfuscated social-login SDK (e.b.a.a.*), which
 * no registry serves. e.b.a.a.e.d.a_2 is its implementation.
 */
package e.b.a.a.i;

public interface a_2 {
}
