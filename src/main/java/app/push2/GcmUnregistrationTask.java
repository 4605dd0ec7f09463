/*
 * Background task that unregisters the stored GCM registration ID with the server and, when the
 * response is valid, erases the stored ID; it returns true only in that case.
 */
package app.push2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;
import jp.quatenex.welsalio.android.viewer.repository.push.PushRepository;

public class GcmUnregistrationTask extends AsyncTask<Context, Void, Boolean> {

    public static final String TAG = GcmUnregistrationTask.class.getSimpleName();

    @Override
    public Boolean doInBackground(final Context[] contexts) {
        Boolean result = false;

        if(contexts == null || contexts.length == 0) {
            return result;
        }
        final Context context = contexts[0];
        // レジストレーションIDを取得する
        final String regid = App.getPreferenceRepository().getGcmRegistrationId();

        // 登録IDを取得できていない場合、処理を終了する
        if(TextUtils.isEmpty(regid)) {
            return result;
        }

        final WebServiceRepositoryResponse response = PushRepository.unregistrationGcmId(regid, context);
        response.getStatusCode();
        response.getResultCode();
        // On an invalid response the stored ID is kept, so the same ID is sent again on a later
        // run; the setting-done flag is not touched here.
        if(response.isValid()) {
            App.getPreferenceRepository().setGcmRegistrationId(null);
            result = true;
        }
        return result;
    }
}
