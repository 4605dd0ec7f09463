package app.push;

import android.os.AsyncTask;
import android.util.Log;

import app.push2.PushMessage;

import jp.quatenex.welsalio.android.viewer.activity.debug.DebugSettingsActivity;

/**
 * Debug test push: after the delay, builds a push message from the first item of the hot feed
 * (without its image unless imagable) for the given registration id. There is no push service to
 * send it through (GCM is not available), so the message is only logged.
 */
public class GcmSendTask extends AsyncTask<Void, Void, PushMessage> {

    public static final String TAG = GcmSendTask.class.getSimpleName();

    public final DebugSettingsActivity activity;
    public final int delayMillis;
    public final boolean imagable;
    public final String registrationId;

    public GcmSendTask(DebugSettingsActivity activity, int delayMillis, boolean imagable, String registrationId) {
        this.activity = activity;
        this.delayMillis = delayMillis;
        this.imagable = imagable;
        this.registrationId = registrationId;
    }

    @Override
    protected PushMessage doInBackground(Void... params) {
        try {
            // Runs off the main thread, so the delay doesn't block the UI. An interrupt ends the
            // test and nothing is logged.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            return null;
        }
        // null when no message can be built, and then onPostExecute logs nothing.
        PushMessage message = DebugSettingsActivity.fetchHotFeed(activity);
        if (message != null && !imagable) {
            // Without imageUrl the test message becomes a text-only push.
            message.imageUrl = null;
        }
        return message;
    }

    @Override
    protected void onPostExecute(PushMessage message) {
        if (message != null) {
            Log.d(TAG, "no push service: test push not sent: " + message.title);
        }
    }
}
