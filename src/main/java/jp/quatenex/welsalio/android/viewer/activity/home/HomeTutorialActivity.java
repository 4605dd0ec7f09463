package jp.quatenex.welsalio.android.viewer.activity.home;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewTutorialActivity;

/**
 * The home screen's first-run tutorial, started by HomeFragment.showTutorialIfFirstTime: the list
 * page's tap-to-close overlay with the home screen's own layout.
 */
public class HomeTutorialActivity extends WelsalioListWebViewTutorialActivity {

    public static final String TAG = HomeTutorialActivity.class.getSimpleName();

    /**
     * The overlay sets the list page's layout; the home screen's (with the same root id) takes
     * its place.
     */
    @Override
    public void setContentView(int layoutResID) {
        // layoutResID is ignored, so every layout the parent sets becomes the home one. The ids
        // the parent looks up must exist in it.
        super.setContentView(R.layout.home_tutorial_activity);
    }
}
