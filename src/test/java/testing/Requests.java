package testing;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import jp.quatenex.welsalio.android.viewer.service.data.DataRequestService;

/**
 * Runs the requests sent through DataRequestManager: under Robolectric a started service doesn't
 * run by itself, so each start of DataRequestService is handed to a service built for it, as the
 * system would, and the main looper then runs while the answers come back.
 */
public final class Requests {

    private Requests() {
    }

    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // An answer may send the next request, which runs in the next round.
        for (int round = 0; round < 5; round++) {
            int started = 0;
            Intent intent;
            while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
                if (DataRequestService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(DataRequestService.class, intent).create().startCommand(0, ++started);
                }
            }
            if (started == 0 && round > 0) {
                return;
            }
            Screens.settle();
        }
    }
}
