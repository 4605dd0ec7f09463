/*
 * IntentService started with the intent that newIntent builds. On its worker thread,
 * onHandleIntent reads the stored GCM registration id from the app's preference repository.
 */
package jp.quatenex.welsalio.android.viewer.service.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import jp.quatenex.welsalio.android.viewer.App;

public class PushRegistrationUpdateIntentService extends IntentService {

    public static final String logTag = PushRegistrationUpdateIntentService.class.getSimpleName();

    public PushRegistrationUpdateIntentService() {
        super("PushRegistrationUpdateIntentService");
    }

    /**
     * Builds an explicit intent with no extras, because onHandleIntent reads nothing from the
     * intent.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PushRegistrationUpdateIntentService.class);

        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        App.getPreferenceRepository().getGcmRegistrationId();
    }
}
