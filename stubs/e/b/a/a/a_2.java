/*
 * Stub: stands in for the context type of the obfuscated social-login SDK (e.b.a.a.*) that
 * LoginActivity uses, which no registry serves. It is what c_2.a() hands out; e.b.a.a.e.c_2 (and
 * its subclass sdk.social.android.client.login.SdkContextImpl) is the one implementation.
 */
package e.b.a.a;

public interface a_2 {
}
