/*
 * Stub: stands in for the login listener of the obfuscated social-login SDK (e.b.a.a.*), which no
 * registry serves: called once with the finished login.
 */
package e.b.a.a.i;

public interface c_2 {
    void a(line.api.listener.b_2 result);
}
