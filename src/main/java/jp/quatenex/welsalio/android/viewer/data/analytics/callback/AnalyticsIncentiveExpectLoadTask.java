/*
 * Fetches the incentive expectation in the background with AnalyticsRepository.getIncentiveExpect
 * and hands the response to the listener on the main thread in onPostExecute. A network or token
 * failure yields null, which the listener receives unchanged.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveExpectGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;

/**
 * インセンティブ見込みを取得する非同期処理
 *
 */
public class AnalyticsIncentiveExpectLoadTask extends AsyncTask<Integer, Void, AnalyticsIncentiveExpectGetResponse> {
    
    public static final String TAG = AnalyticsIncentiveExpectLoadTask.class.getSimpleName();

    public OnAnalyticsIncentiveExpectLoadListener mOnAnalyticsIncentiveExpectLoadListener;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsIncentiveExpectLoadListener
     */
    public AnalyticsIncentiveExpectLoadTask(OnAnalyticsIncentiveExpectLoadListener analyticsIncentiveExpectLoadListener) {
        super();

        // The instanceof test only rejects null, so a task built without a listener discards its
        // result.
        if (analyticsIncentiveExpectLoadListener instanceof OnAnalyticsIncentiveExpectLoadListener) {
            mOnAnalyticsIncentiveExpectLoadListener = analyticsIncentiveExpectLoadListener;
        }

    }

    @Override
    public AnalyticsIncentiveExpectGetResponse doInBackground(Integer... params) {

        try {
            // Only the first Integer is used, and execute must receive at least one argument.
            return AnalyticsRepository.getIncentiveExpect(params[0]);
        } catch (ApiTokenException | IOException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(AnalyticsIncentiveExpectGetResponse result) {
        if (mOnAnalyticsIncentiveExpectLoadListener != null) {
            // Runs on the main thread, as AsyncTask guarantees for onPostExecute, so the listener
            // may update views directly.
            mOnAnalyticsIncentiveExpectLoadListener.onAnalyticsIncentiveExpectLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsIncentiveExpectLoadListener {
        void onAnalyticsIncentiveExpectLoad(AnalyticsIncentiveExpectGetResponse response);
    }

}
