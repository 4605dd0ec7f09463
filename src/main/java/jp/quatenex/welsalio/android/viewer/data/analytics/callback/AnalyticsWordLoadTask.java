/*
 * Loads search-word logs in the background, either for one mission or for the user, chosen by
 * mHasMissionId, and delivers the response to the listener in onPostExecute on the main thread.
 * IOException and ApiTokenException both reach the listener as a null response.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWordGetResponse;

/**
 * 検索ワードログを取得する非同期処理
 *
 */
public class AnalyticsWordLoadTask extends AsyncTask<String, Void, AnalyticsWordGetResponse> {
    
    public static final String TAG = AnalyticsWordLoadTask.class.getSimpleName();
    
    public OnAnalyticsWordLoadListener mOnAnalyticsWordLoadListener;
    public boolean mHasMissionId;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsWordLoadListener
     */
    public AnalyticsWordLoadTask(OnAnalyticsWordLoadListener analyticsWordLoadListener, boolean hasMissionId) {
        super();

        // True for any non-null listener; a null one leaves the field null, and the result is then
        // dropped.
        if (analyticsWordLoadListener instanceof OnAnalyticsWordLoadListener) {
            mOnAnalyticsWordLoadListener = analyticsWordLoadListener;
        }

        mHasMissionId = hasMissionId;
    }

    @Override
    public AnalyticsWordGetResponse doInBackground(String... params) {
        try {
            // 0はoffset
            String offset = String.valueOf(0);

            // A missing or null first parameter keeps the default offset "0".
            if (params != null && params.length > 0 && params[0] != null) {
                offset = params[0];
            }

            // With a mission id, the second parameter must hold it, as in execute(offset,
            // missionId), because it is read without a length check. Both branches pass the same
            // fixed trailing values, 0 and 5.
            if (mHasMissionId) {
                return AnalyticsRepository.getQuery(offset, params[1], 0, 5);
            } else {
                return AnalyticsRepository.getQueryUser(offset, 0, 5);
            }

        } catch (IOException | ApiTokenException e) {
            return null;
        }

    }

    @Override
    public void onPostExecute(AnalyticsWordGetResponse result) {
        if (mOnAnalyticsWordLoadListener != null) {
            // Runs on the main thread, so the listener can update views; it must accept a null
            // response.
            mOnAnalyticsWordLoadListener.onAnalyticsWordLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsWordLoadListener {
        void onAnalyticsWordLoad(AnalyticsWordGetResponse response);
    }
}
