/*
 * Stub: stands in for the login-future implementation of the obfuscated social-login SDK
 * (e.b.a.a.*), which no registry serves. b is the login's progress (SUCCESS is the 8th constant,
 * CANCELED the 10th), g the access token when it succeeded, h the error when it failed. a(listener)
 * adds a listener; one added after the end is called at once.
 */
package e.b.a.a.e.d;

import java.util.ArrayList;
import java.util.List;

public class b_2 implements line.api.listener.b_2 {

    public enum Progress {
        STARTED,
        STARTING_APP_LOGIN,
        APP_LOGIN,
        STARTING_WEB_LOGIN,
        WEB_LOGIN,
        REQUESTING_TOKEN,
        SAVING_TOKEN,
        SUCCESS,
        FAILED,
        CANCELED,
    }

    public Progress b = Progress.STARTED;
    public e.b.a.a.j.a_2 g;
    public Throwable h;

    private final List<e.b.a.a.i.c_2> listeners = new ArrayList<e.b.a.a.i.c_2>();

    public boolean isDone() {
        return b == Progress.SUCCESS || b == Progress.FAILED || b == Progress.CANCELED;
    }

    public void a(e.b.a.a.i.c_2 listener) {
        synchronized (this) {
            if (!isDone()) {
                listeners.add(listener);
                return;
            }
        }
        listener.a(this);
    }

    public void finish(Progress progress, e.b.a.a.j.a_2 accessToken, Throwable error) {
        List<e.b.a.a.i.c_2> toCall;
        synchronized (this) {
            b = progress;
            g = accessToken;
            h = error;
            toCall = new ArrayList<e.b.a.a.i.c_2>(listeners);
            listeners.clear();
        }
        for (e.b.a.a.i.c_2 listener : toCall) {
            listener.a(this);
        }
    }
}
