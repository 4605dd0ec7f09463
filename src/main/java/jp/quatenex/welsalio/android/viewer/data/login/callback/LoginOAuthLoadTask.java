/*
 * Runs an OAuth login request off the main thread and hands the parsed result to a single listener
 * on the main thread. The constructor stores the provider type and tokens; doInBackground turns
 * them into form parameters and posts them through the login repository; onPostExecute delivers
 * the result once and then drops the listener. onCancelled drops the listener without delivering
 * anything. Any I/O, HTTP or API-token failure is swallowed, so the listener then receives null
 * instead of a result.
 */
package jp.quatenex.welsalio.android.viewer.data.login.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;
import app.net.api.HttpResponseException;

import java.io.IOException;
import java.util.ArrayList;

import jp.quatenex.welsalio.android.viewer.data.login.LoginOAuthResult;
import jp.quatenex.welsalio.android.viewer.repository.login.LoginALVALIORepository;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginOAuthLoadTask extends AsyncTask<Integer, Void, LoginOAuthResult> {
	
	public static final String TAG = LoginOAuthLoadTask.class.getSimpleName();
	
	public String mOAuthType = null;
	
	public String mAccessToken = null;
	public String mAccessTokenSecret = null;
	public String mRefreshToken = null;
	
	
	public LoginOAuthLoadTask (OnLoginOAuthLoadListener listener, String oAuthType, String accessToken, String accessTokenSecret, String refreshToken) {
		
		mOAuthType = oAuthType;
		
		mAccessToken = accessToken;
		
		mAccessTokenSecret = accessTokenSecret;
		mRefreshToken = refreshToken;
		
		// A null listener fails instanceof, so the field stays null and onPostExecute skips
		// delivery.
		if (listener instanceof OnLoginOAuthLoadListener) {
			mOnLoginOAuthLoadListener = listener;
		}
	}
	
	public OnLoginOAuthLoadListener mOnLoginOAuthLoadListener;
	
	public interface OnLoginOAuthLoadListener {
		public abstract void onLoginOAuthLoad(LoginOAuthResult loginOAuthResult);
    }

	@Override
	public LoginOAuthResult doInBackground(Integer... params) {
		
		LoginOAuthResult loginOAuthResult = null;
		try {
			
			final ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("oauthType", mOAuthType));
			requestParams.add(new BasicNameValuePair("accessToken", mAccessToken));
			
			// The secret and the refresh token are optional, and a null value is left out of the
			// request, so a request carries two, three or four parameters.
			if (mAccessTokenSecret != null) {
				requestParams.add(new BasicNameValuePair("accessTokenSecret", mAccessTokenSecret));
			}
			
			if (mRefreshToken != null) {
				requestParams.add(new BasicNameValuePair("refreshToken", mRefreshToken));
			}
			
			loginOAuthResult = LoginALVALIORepository.postOAuthLogin(requestParams);
			
		} catch (IOException e) {
		} catch (HttpResponseException e) {
		} catch (ApiTokenException e) {
		}
		
		return loginOAuthResult;
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		
		// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task; dropping the
		// reference here releases the listener without reporting back.
		mOnLoginOAuthLoadListener = null;
	}
	
	@Override
	public void onPostExecute(final LoginOAuthResult loginOAuthResult) {
		
		if (mOnLoginOAuthLoadListener != null) {
			mOnLoginOAuthLoadListener.onLoginOAuthLoad(loginOAuthResult);
			// Clearing the listener after the call limits delivery to one call and releases the
			// reference.
			mOnLoginOAuthLoadListener = null;
		}
    }
}
