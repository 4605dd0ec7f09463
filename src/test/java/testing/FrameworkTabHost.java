package testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric, as on a device: Robolectric's default
 * shadows keep the tabs and their indicators in lists of their own and leave the TabWidget empty,
 * so no tab bar shows. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    /** The tab spec's own indicator and content, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
