/*
 * Unregistration task bound to the push settings screen: after the background run it sets the
 * checkbox from the outcome, with true sending the push-off analytics event and unchecking it,
 * false checking it again, and a null result leaving it alone. The activity's requesting flag is
 * cleared in every case.
 */
package app.push2;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.push.PushSettingActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class PushDisableTask extends GcmUnregistrationTask {

    public final PushSettingActivity activity;

    public PushDisableTask(final PushSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(final Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean != null) {
            if (aBoolean) {
                App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_PUSH_OFF);
                // 通知設定をトグルの状態を変える
                activity.checkBox.setChecked(false);
            } else {
                //失敗したので、この場ではトグルを戻すのみ
                activity.checkBox.setChecked(true);
            }
        }
        activity.requesting = false;
    }
}
