package testing;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.service.data.DataRequestService;

/**
 * Runs the requests sent through DataRequestManager: under Robolectric a started service doesn't
 * run by itself, so each start of DataRequestService is handed to a service built for it, as the
 * system would; then the main looper runs until each service has stopped itself (its request is
 * answered) and the answers have come back.
 */
public final class Requests {

    private Requests() {
    }

    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // An answer may send the next request, which runs in the next round.
        for (int round = 0; round < 5; round++) {
            // Idling first lets requests posted to the main looper make their service starts.
            ShadowLooper.idleMainLooper();
            List<DataRequestService> services = new ArrayList<>();
            Intent intent;
            // Empties the queue of started services. Starts of any other service are taken off and
            // dropped.
            while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
                // the ad SDK's bind to Google Play services, whose intent names no class, is not ours to run
                if (intent.getComponent() != null && DataRequestService.class.getName().equals(intent.getComponent().getClassName())) {
                    // Flags 0 and start id 1.
                    services.add(Robolectric.buildService(DataRequestService.class, intent).create().startCommand(0, 1).get());
                }
            }
            if (services.isEmpty()) {
                return;
            }
            // One 20-second deadline is shared by all services of the round. A service that never
            // stops ends the wait, but the run goes on.
            long deadline = System.currentTimeMillis() + 20000;
            for (DataRequestService service : services) {
                // Either stopSelf() or stopSelf(id) counts as the request being answered.
                while (!Shadows.shadowOf(service).isStoppedBySelf() && Shadows.shadowOf(service).getStopSelfId() == 0 && System.currentTimeMillis() < deadline) {
                    ShadowLooper.idleMainLooper();
                    sleep();
                }
            }
            Screens.settle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
