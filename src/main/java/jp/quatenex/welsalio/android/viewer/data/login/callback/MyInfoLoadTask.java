/*
 * Loads the signed-in user's info in the background, stores it in preferences and reports it to
 * one listener. An HTTP 401 or an API-token error clears the app session; other I/O or HTTP errors
 * return null without touching the session. Cancelling drops the listener, so nothing is reported.
 */
package jp.quatenex.welsalio.android.viewer.data.login.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;
import app.net.api.HttpResponseException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.login.MyInfo;
import jp.quatenex.welsalio.android.viewer.repository.login.LoginALVALIORepository;

public class MyInfoLoadTask extends AsyncTask<Integer, Void, MyInfo> {
	
	public static final String TAG = MyInfoLoadTask.class.getSimpleName();
	public OnMyInfoLoadListener mOnMyInfoLoadListener;
	
	public MyInfoLoadTask(OnMyInfoLoadListener listener) {
		if (listener instanceof OnMyInfoLoadListener) {
			mOnMyInfoLoadListener = listener;
		}
	}

	@Override
	public MyInfo doInBackground(final Integer... params) {
	    try {
		return LoginALVALIORepository.getMyInfo();

	    } catch (final IOException e) {
		return null;
	    } catch (final HttpResponseException e) {

		// Only status 401 falls through to the session clear below; any other status returns null
		// at once.
		if (e.mResponseCode == 401) {
		} else {
		    return null;
		}

	    } catch (final ApiTokenException e) {
	    }
		
		// 401エラーまたはApiTokenExceptionの場合session破棄
		App.clearSession();
		return null;
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		
		mOnMyInfoLoadListener = null;
	}
	
	@Override
	public void onPostExecute(final MyInfo myInfo) {
		if(myInfo != null) {
			// The info is stored only for a non-null result, and before the listener runs, so the
			// listener can already read the stored value.
			App.getPreferenceRepository().putMyInfo(myInfo.getResult());
		}
		if (mOnMyInfoLoadListener != null) {
			mOnMyInfoLoadListener.onMyInfoLoad(myInfo);
			mOnMyInfoLoadListener = null;
		}
    }
	
	public interface OnMyInfoLoadListener {
		public abstract void onMyInfoLoad(MyInfo myInfo);
    }
}
