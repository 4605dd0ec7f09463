/*
 * Fetches page info for a URL on a background thread through WelsalioRepository. Only the first
 * parameter is used, and the result is null when no parameters are given or when the repository
 * throws.
 */
package app.welsalio.fetch;

import android.os.AsyncTask;

import jp.quatenex.welsalio.android.viewer.repository.welsalio.WelsalioPageInfoResponse;
import jp.quatenex.welsalio.android.viewer.repository.welsalio.WelsalioRepository;

public class WelsalioPageInfoTask extends AsyncTask<String, Void, WelsalioPageInfoResponse> {
	public static final String TAG = WelsalioPageInfoTask.class.getSimpleName();

	@SuppressWarnings("unused")
	@Override
	public WelsalioPageInfoResponse doInBackground(String... params) {
		WelsalioPageInfoResponse info = null;
		if (params == null || params.length == 0) {
			return null;
		}
		final String welsalioUrl = params[0];

		try {
			info = WelsalioRepository.getWelsalioInfoByUrl(welsalioUrl);
		} catch (Exception e) {
			final String message = e.getMessage();
		}

		return info;
	}
}
