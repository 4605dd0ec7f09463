/*
 * Loads access graph data off the main thread. doInBackground asks AnalyticsRepository for either
 * one mission's graph or the user's whole graph, and onPostExecute passes the response to the
 * listener on the main thread. An IOException or ApiTokenException comes back as a null response,
 * so the listener has to handle null.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsGraphGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;

/**
 * アクセスログを取得する非同期処理
 *
 */
public class AnalyticsGraphLoadTask extends AsyncTask<String, Void, AnalyticsGraphGetResponse> {
    
    public static final String TAG = AnalyticsGraphLoadTask.class.getSimpleName();
    
    public OnAnalyticsGraphLoadListener mOnAnalyticsGraphLoadListener;
    public boolean mHasMissionId;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsGraphLoadListener
     */
    public AnalyticsGraphLoadTask(OnAnalyticsGraphLoadListener analyticsGraphLoadListener, boolean hasMissionId) {
        super();

        // For a non-null argument this check always passes; a null listener leaves the field null,
        // and the result is then dropped.
        if (analyticsGraphLoadListener instanceof OnAnalyticsGraphLoadListener) {
            mOnAnalyticsGraphLoadListener = analyticsGraphLoadListener;
        }

        mHasMissionId = hasMissionId;
    }

    @Override
    public AnalyticsGraphGetResponse doInBackground(String... params) {
        try {
            // 0はmonthFromUnix
            String monthFromUnix = String.valueOf(0);

            // A missing or null first parameter leaves the default "0" in place.
            if (params != null && params.length > 0 && params[0] != null) {
                monthFromUnix = params[0];
            }

            // With a mission id, the caller must pass the id as the second parameter, as in
            // execute(month, missionId); it is read without a length check.
            if (mHasMissionId) {
                return AnalyticsRepository.getGraph(monthFromUnix, params[1]);
            } else {
                return AnalyticsRepository.getGraphUser(monthFromUnix);
            }

        } catch (IOException | ApiTokenException e) {
            return null;
        }

    }

    @Override
    public void onPostExecute(AnalyticsGraphGetResponse result) {
        if (mOnAnalyticsGraphLoadListener != null) {
            mOnAnalyticsGraphLoadListener.onAnalyticsGraphLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsGraphLoadListener {
        void onAnalyticsGraphLoad(AnalyticsGraphGetResponse response);
    }
}
