/*
 * Background task that obtains a GCM token for the app's sender ID, registers it with the server
 * through PushRepository, and on success saves the token and marks push setup done in preferences.
 * It returns true only after a valid server response; a missing context, a failed token request or
 * a rejected registration yields false.
 */
package app.push2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;
import jp.quatenex.welsalio.android.viewer.repository.push.PushRepository;

public class GcmRegistrationTask extends AsyncTask<Context, Void, Boolean> {

    public static final String TAG = GcmRegistrationTask.class.getSimpleName();

    @Override
    public Boolean doInBackground(final Context[] contexts) {
        Boolean result = false;

        if(contexts == null || contexts.length == 0) {
            return result;
        }
        final Context context = contexts[0];
        // レジストレーションIDを取得する
        String regid = null;
        // A token is requested only when no registration ID is stored yet; if one exists, regid
        // stays null and the task returns false without calling the server.
        if(TextUtils.isEmpty(App.getPreferenceRepository().getGcmRegistrationId())) {
            InstanceID instanceID = InstanceID.getInstance(context);
            try {
                // An IOException is swallowed, leaving regid null so the task ends with false.
                regid = instanceID.getToken(context.getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            } catch (IOException e) {
            }
        }

        // 登録IDを取得できていない場合、処理を終了する
        if(TextUtils.isEmpty(regid)) {
            return result;
        }

        final WebServiceRepositoryResponse response = PushRepository.registrationGcmId(regid, context);
        response.getStatusCode();
        response.getResultCode();
        // レジストレーションIDの登録に失敗した場合も、端末に情報を登録しない
        if(response.isValid()) {
            // 登録完了フラグを有効にする
            App.getPreferenceRepository().setGcmRegistrationId(regid);
            App.getPreferenceRepository().setGcmSettingDone(true);
            result = true;
        }
        return result;
    }
}
