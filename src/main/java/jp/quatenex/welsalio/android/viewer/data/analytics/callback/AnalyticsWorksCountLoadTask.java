/*
 * Fetches the works count from AnalyticsRepository on a background thread and hands the result to
 * a listener on the UI thread. Any IOException or ApiTokenException becomes a null result, so the
 * listener must expect null on failure.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWorksCountGetResponse;

public class AnalyticsWorksCountLoadTask extends AsyncTask<Integer, Void, AnalyticsWorksCountGetResponse> {

	public static final String TAG = AnalyticsWorksCountLoadTask.class.getSimpleName();
	
	/**
	 * Stays null when the constructor gets null, because instanceof is false for null. It is also
	 * cleared in onCancelled, which is why onPostExecute checks it before calling.
	 */
	public OnAnalyticsWorksCountLoadListener mOnAnalyticsWorksCountLoadListener;
	
	public interface OnAnalyticsWorksCountLoadListener {
		public void onAnalyticsWorksCountLoad(AnalyticsWorksCountGetResponse result);
	}
	
	public AnalyticsWorksCountLoadTask(OnAnalyticsWorksCountLoadListener l) {
		if (l instanceof OnAnalyticsWorksCountLoadListener) {
			mOnAnalyticsWorksCountLoadListener = l;
		}
	}

	@Override
	public AnalyticsWorksCountGetResponse doInBackground(Integer... params) {
		try {
			return AnalyticsRepository.getWorksCount();
		} catch (IOException e) {
			return null;
		} catch (ApiTokenException e) {
			return null;
		}
	}	

	@Override
	public void onPostExecute(AnalyticsWorksCountGetResponse result) {
		if (mOnAnalyticsWorksCountLoadListener != null)
			mOnAnalyticsWorksCountLoadListener.onAnalyticsWorksCountLoad(result);
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		mOnAnalyticsWorksCountLoadListener = null;
	}
}
