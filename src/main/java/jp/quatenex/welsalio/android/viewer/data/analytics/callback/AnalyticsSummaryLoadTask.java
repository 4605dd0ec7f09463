/*
 * Fetches the analytics summary in the background and delivers it to the listener in
 * onPostExecute. Unlike the other loaders, it ignores its parameters and drops its listener when
 * cancelled. Network or token failures arrive at the listener as null.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsSummaryGetResponse;

/**
 * アクセスログを取得する非同期処理
 *
 */
public class AnalyticsSummaryLoadTask extends AsyncTask<Integer, Void, AnalyticsSummaryGetResponse> {
    
    public static final String TAG = AnalyticsSummaryLoadTask.class.getSimpleName();

    public OnAnalyticsSummaryLoadListener mOnAnalyticsSummaryLoadCallback;

    /**
     * コールバック用にリスナーを取得
     * 
     * @param analyticsSummaryLoadListener
     */
    public AnalyticsSummaryLoadTask(OnAnalyticsSummaryLoadListener analyticsSummaryLoadListener) {
        super();

        // Rejects only null, leaving the callback field empty so no result is delivered.
        if (analyticsSummaryLoadListener instanceof OnAnalyticsSummaryLoadListener) {
            mOnAnalyticsSummaryLoadCallback = analyticsSummaryLoadListener;
        }

    }

    @Override
    public AnalyticsSummaryGetResponse doInBackground(Integer... params) {

        try {
            // The parameters are not used, so execute() may be called with no arguments.
            return AnalyticsRepository.getSummary();
        } catch (IOException | ApiTokenException e) {
            return null;
        }
    }

    @Override
    public void onCancelled() {
        // Clearing the listener after cancellation releases the task's reference to it, and the
        // null check in onPostExecute then skips any callback.
        super.onCancelled();

        // キャンセル後はコールバックしない
        mOnAnalyticsSummaryLoadCallback = null;
    }

    @Override
    public void onPostExecute(AnalyticsSummaryGetResponse result) {
        if (mOnAnalyticsSummaryLoadCallback != null) {
            mOnAnalyticsSummaryLoadCallback.onAnalyticsSummaryLoad(result);
        }

    }

    /**
     * コールバックリスナー
     * 
     */
    public interface OnAnalyticsSummaryLoadListener {
        void onAnalyticsSummaryLoad(AnalyticsSummaryGetResponse response);
    }
}
