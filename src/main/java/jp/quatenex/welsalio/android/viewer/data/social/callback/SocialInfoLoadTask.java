/*
 * Fetches social account information off the main thread through
 * SocialInfoRepository.getSocialInfo and hands the result to a listener on the UI thread. An
 * IOException or ApiTokenException ends the load with a null response. The callback runs only when
 * a listener was given to the constructor.
 */
package jp.quatenex.welsalio.android.viewer.data.social.callback;

import android.os.AsyncTask;

import app.net.api.ApiTokenException;

import java.io.IOException;

import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoGetResponse;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoRepository;

public class SocialInfoLoadTask extends AsyncTask<Void, Void, SocialInfoGetResponse> {

    public static interface OnSocialInfoListener {

        void onSocialInfoLoad(SocialInfoGetResponse response);
    };

    /** デバッグ用　クラス名 */
    public static final String TAG = SocialInfoLoadTask.class.getSimpleName();

    /** 通信後のコールバック処理インターフェース */
    public OnSocialInfoListener mOnSocialInfoListener;

    /**
     * コンストラクタ
     *
     * @param listener イベントリスナー
     */
    public SocialInfoLoadTask(final OnSocialInfoListener listener) {
        // A null listener fails the instanceof test, so mOnSocialInfoListener stays null and
        // onPostExecute skips the callback.
        if (listener instanceof OnSocialInfoListener) {
            mOnSocialInfoListener = listener;
        }
    }

    @Override
    public SocialInfoGetResponse doInBackground(final Void... params) {
        try {
            return SocialInfoRepository.getSocialInfo();
        } catch (IOException | ApiTokenException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(SocialInfoGetResponse response) {
        if (mOnSocialInfoListener != null) {
            if (response != null && response.getFacebook() != null) {
                // 戻り値は未使用
                response.getFacebook().getProviderId();
            }

            mOnSocialInfoListener.onSocialInfoLoad(response);
        }
    }
}
