/*
 * Registration task bound to the push settings screen that, once the background work finishes,
 * checks the box and sends the push-on analytics event on success, unchecks it on failure, leaves
 * it alone for a null result, and always clears the activity's requesting flag.
 */
package app.push2;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class PushEnableTask extends GcmRegistrationTask {

    public final PushSettingActivity activity;

    public PushEnableTask(final PushSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(final Boolean aBoolean) {
        if (aBoolean != null) {
            if (aBoolean) {
                App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_PUSH_ON);
                // 通知設定をトグルの状態を変える
                activity.checkBox.setChecked(true);
            } else {
                //失敗したので、この場ではトグルを戻すのみ
                activity.checkBox.setChecked(false);
            }
        }
        activity.requesting = false;
    }
}
