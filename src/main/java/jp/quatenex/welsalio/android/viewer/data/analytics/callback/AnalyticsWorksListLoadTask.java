/*
 * Loads one page of the works list from AnalyticsRepository in the background and reports to a
 * listener on the UI thread. Unlike the count task, it splits the outcome between two callbacks. A
 * response with non-null result list data goes to onAnalyticsWorksListLoad. A null response,
 * produced by an IOException or ApiTokenException, or missing list data goes to
 * onErrorAnalyticsWorksListLoad.
 */
package jp.quatenex.welsalio.android.viewer.data.analytics.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsRepository;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsWorksListGetResponse;

public class AnalyticsWorksListLoadTask extends AsyncTask<String, Void, AnalyticsWorksListGetResponse> {

	public static final String TAG = AnalyticsWorksListLoadTask.class.getSimpleName();
	
	public AnalyticsWorksListLoadTask.OnAnalyticsWorksListLoadListener mOnAnalyticsWorksListLoadListener;
	
	public interface OnAnalyticsWorksListLoadListener {
		public void onAnalyticsWorksListLoad(AnalyticsWorksListGetResponse result);
		public void onErrorAnalyticsWorksListLoad();
	}

	public AnalyticsWorksListLoadTask(AnalyticsWorksListLoadTask.OnAnalyticsWorksListLoadListener l) {
		if (l instanceof AnalyticsWorksListLoadTask.OnAnalyticsWorksListLoadListener) {
			mOnAnalyticsWorksListLoadListener = l;
		}
	}

	@Override
	public AnalyticsWorksListGetResponse doInBackground(String... params) {
		try {
			int page = 0;
			if (params[1] != null) {
				page = Integer.parseInt(params[1]);
			}

			int limit = 10;
			if (params[2] != null) {
				limit = Integer.parseInt(params[2]);
			}
			
			return AnalyticsRepository.getWorksList(params[0], page, limit, params[3]);
		} catch (ApiTokenException e) {
			return null;
		} catch (IOException e) {
			return null;
		} 
	}

	@Override
	public void onPostExecute(AnalyticsWorksListGetResponse result) {
		if (mOnAnalyticsWorksListLoadListener != null) {
			if (result != null && result.getResultListData() != null) {
				mOnAnalyticsWorksListLoadListener.onAnalyticsWorksListLoad(result);
			} else {
				mOnAnalyticsWorksListLoadListener.onErrorAnalyticsWorksListLoad();
			}
		}
	}
	
}
