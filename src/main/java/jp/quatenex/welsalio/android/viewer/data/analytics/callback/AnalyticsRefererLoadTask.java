/*
 * Loads referrer logs in the background, for one mission or for the user as a whole depending on
 * mHasMissionId, and passes the response to the listener in onPostExecute on the main thread.
 * IOException and ApiTokenException are turned into a null response for the listener.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRefererGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;

/**
 * 参照元ログを取得する非同期処理
 *
 */
public class AnalyticsRefererLoadTask extends AsyncTask<String, Void, AnalyticsRefererGetResponse> {

    public static final String TAG = AnalyticsRefererLoadTask.class.getSimpleName();

    public OnAnalyticsRefererLoadListener mOnAnalyticsRefererLoadListener;

    public boolean mHasMissionId;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsRefererLoadListener
     */
    public AnalyticsRefererLoadTask(OnAnalyticsRefererLoadListener analyticsRefererLoadListener, boolean hasMissionId) {
        super();

        // Passes for any non-null listener; null leaves the field unset, so onPostExecute skips
        // the callback.
        if (analyticsRefererLoadListener instanceof OnAnalyticsRefererLoadListener) {
            mOnAnalyticsRefererLoadListener = analyticsRefererLoadListener;
        }

        mHasMissionId = hasMissionId;
    }

    @Override
    public AnalyticsRefererGetResponse doInBackground(String... params) {
        try {
            // 0はoffset
            String offset = String.valueOf(0);

            // A missing or null first parameter keeps the offset at "0".
            if (params != null && params.length > 0 && params[0] != null) {
                offset = params[0];
            }

            // The mission id is read from the second parameter without a length check, so a task
            // created with hasMissionId true needs execute(offset, missionId). Both paths pass the
            // same fixed trailing values, 0 and 5.
            if (mHasMissionId) {
                return AnalyticsRepository.getReferer(offset, params[1], 0, 5);
            } else {
                return AnalyticsRepository.getRefererUser(offset, 0, 5);
            }

        } catch (IOException | ApiTokenException e) {
            return null;
        }

    }

    @Override
    public void onPostExecute(AnalyticsRefererGetResponse result) {
        if (mOnAnalyticsRefererLoadListener != null) {
            mOnAnalyticsRefererLoadListener.onAnalyticsRefererLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsRefererLoadListener {
        void onAnalyticsRefererLoad(AnalyticsRefererGetResponse response);
    }
}
