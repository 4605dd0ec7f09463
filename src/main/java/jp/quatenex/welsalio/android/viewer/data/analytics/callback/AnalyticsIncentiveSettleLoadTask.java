/*
 * Fetches the settled incentive reward in the background with
 * AnalyticsRepository.getIncentiveSettle and passes the response to the listener on the main
 * thread in onPostExecute. An ApiTokenException or IOException becomes a null response, which the
 * listener receives as is.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsIncentiveSettleGetResponse;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;

/**
 * インセンティブ報酬を取得する非同期処理
 *
 */
public class AnalyticsIncentiveSettleLoadTask extends AsyncTask<Integer, Void, AnalyticsIncentiveSettleGetResponse> {
    
    public static final String TAG = AnalyticsIncentiveSettleLoadTask.class.getSimpleName();

    public OnAnalyticsIncentiveSettleLoadListener mOnAnalyticsIncentiveSettleLoadListener;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsIncentiveSettleLoadListener
     */
    public AnalyticsIncentiveSettleLoadTask(OnAnalyticsIncentiveSettleLoadListener analyticsIncentiveSettleLoadListener) {
        super();

        // Only a null argument fails this test, and in that case the loaded result is not
        // delivered to anyone.
        if (analyticsIncentiveSettleLoadListener instanceof OnAnalyticsIncentiveSettleLoadListener) {
            mOnAnalyticsIncentiveSettleLoadListener = analyticsIncentiveSettleLoadListener;
        }

    }

    @Override
    public AnalyticsIncentiveSettleGetResponse doInBackground(Integer... params) {

        try {
            // Reads only the first parameter, so execute needs at least one Integer.
            return AnalyticsRepository.getIncentiveSettle(params[0]);
        } catch (ApiTokenException | IOException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(AnalyticsIncentiveSettleGetResponse result) {
        if (mOnAnalyticsIncentiveSettleLoadListener != null) {
            // Called on the main thread after doInBackground returns, which lets the listener
            // touch views.
            mOnAnalyticsIncentiveSettleLoadListener.onAnalyticsIncentiveSettleLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsIncentiveSettleLoadListener {
        void onAnalyticsIncentiveSettleLoad(AnalyticsIncentiveSettleGetResponse response);
    }

}
