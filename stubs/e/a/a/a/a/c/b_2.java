/*
 * Stub: stands in for the ad SDK's browser-cookie store (e.a.a.a.a.c.b_2), part of an ad service
 * that is not rebuilt here. The stand-in SDK never received a browser cookie from an ad server, so
 * b() has none to give.
 */
package e.a.a.a.a.c;

public class b_2 {

    /**
     * The ad server's browser cookie, or null when there is none.
     */
    public static String b() {
        return null;
    }
}
