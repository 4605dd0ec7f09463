/*
 * Checks under Robolectric that the tutorial activity ignores a tap on its root view right after
 * setup, and finishes on the same tap once one second of main-looper time has passed.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.quatenex.welsalio.android.viewer.R;

@RunWith(RobolectricTestRunner.class)

public class WelsalioListWebViewTutorialActivityTest {

    @Test
    public void aTapClosesTheTutorialOnceItHasSettled() {
        WelsalioListWebViewTutorialActivity activity =
                Robolectric.buildActivity(WelsalioListWebViewTutorialActivity.class).setup().get();

        // a tap during the enter animation is ignored
        activity.findViewById(R.id.root).performClick();
        assertFalse(activity.isFinishing());

        // Moves the main looper's clock on by one second and runs the work due in that time, so
        // delayed work posted at setup runs before the second tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.root).performClick();
        assertTrue(activity.isFinishing());
    }
}
