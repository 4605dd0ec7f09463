/*
 * Background task that reports a push-opened message to the server through PushRepository, passing
 * the activity as the Context, and returns the raw response unchecked; it defines no onPostExecute
 * of its own.
 */
package app.push2;

import android.os.AsyncTask;

import jp.quatenex.welsalio.android.viewer.activity.push.OpenFromPushActivity;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;
import jp.quatenex.welsalio.android.viewer.repository.push.PushRepository;

public class NotifyOpenFromPushTask extends AsyncTask<Void, Void, WebServiceRepositoryResponse> {
    public final OpenFromPushActivity activity;

    public final String message;

    public NotifyOpenFromPushTask(final OpenFromPushActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public WebServiceRepositoryResponse doInBackground(final Void[] params) {
        return PushRepository.notifyOpenFromPush(this.message, this.activity);
    }
}
