/*
 * Loads the user's SNS connection state through a bookmark-tag API call off the main thread, and
 * keeps one JSON object per provider for later checks. loadProviders starts a ProviderLoadTask.
 * Its background step matches each entry of the response's result array to a ProviderId and stores
 * it in the matching field, then the UI-thread steps call whichever of the optional callbacks are
 * set. Set the callbacks before loadProviders, because onPreExecute runs during execute.
 * isOauthConnected reads the connectOauth flag from one of the stored objects.
 */
package app.social.oauth;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import app.api.bookmarktag.BookmarkTagApi;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OauthProviderManager {

    public Context context;
    public StartCallback startCallback;
    public ProgressCallback progressCallback;
    public CancelCallback cancelCallback;                        // キャンセル時のリスナー
    public SuccessCallback successCallback;                     // 読み込み成功時のリスナー
    public LoginFailureListener failureCallback;                     // 読み込み失敗時のリスナー

    /**
     * Written by the task's background thread; a provider absent from the response leaves its
     * field as it was, so read these after successCallback fires.
     */
    public JSONObject twitterJson;
    public JSONObject hatenaJson;
    public JSONObject facebookJson;
    public JSONObject googleJson;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public OauthProviderManager(Context context) {
        this.context = context;
    }

    /**
     * プロバイダ情報の読み込みを行う
     */
    public void loadProviders() {
        // Each call starts a new task, whose results overwrite the provider fields one by one.
        new ProviderLoadTask().execute();
    }

    /**
     * プロバイダ情報の読み込みタスク.
     */
    public class ProviderLoadTask extends AsyncTask<Void, Void, Boolean> {

        public BookmarkTagApi api = new BookmarkTagApi();

        /**
         * {@inheritDoc}<br>
         * <br>
         * 判定条件は以下の通り<br>
         * <ul>
         * <li>res.originalData が読み込めた時は trueを返す.</li>
         * <li>通信またはJSON解析で例外が発生した時は falseを返す.</li>
         * <li>res または res.originalData が null の時は null を返す.</li>
         * </ul>
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BookmarkTagApi.Response res = api.getSnsConnections(context);
                // A null response yields null, and onPostExecute treats that as neither success
                // nor failure, so no callback runs and no error message is shown.
                if ((res == null) || (res.originalData == null)) {
                    return null;
                }

                JSONObject json = res.originalData;
                JSONArray results = json.getJSONArray("result");
                // Reads exactly as many entries as there are ProviderId constants (four). A
                // shorter result array raises JSONException, caught below, and extra entries are
                // ignored. Entries are matched by their providerId value, not by position; for
                // example, an entry with providerId hatena goes to hatenaJson wherever it sits.
                for (int i = 0; i < ProviderId.values().length; i++) {
                    JSONObject providerJson = results.getJSONObject(i);
                    if (providerJson != null) {
                        	String prvId = providerJson.getString("providerId");
                        ProviderId id = ProviderId.fromProviderId(prvId);
                        switch (id) {
                            case PROVIDER_ID_TWITTER:
                                twitterJson = providerJson;
                                break;
                            case PROVIDER_ID_HATENA_BOOKMARK:
                                hatenaJson = providerJson;
                                break;
                            case PROVIDER_ID_FACEBOOK:
                                facebookJson = providerJson;
                                break;
                            case PROVIDER_ID_GOOGLE_READER:
                                googleJson = providerJson;
                                break;
                        }
                    }
                }

                return true;
            } catch (IOException e) {
                e.getLocalizedMessage();
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }

            // Reached only after an IOException or JSONException was caught, so the UI step
            // reports failure.
            return false;
        }

        @Override
        protected void onCancelled(){
            // Runs in place of onPostExecute when the task is cancelled, so success and failure
            // callbacks are not called then.
            if (null != cancelCallback) {
                cancelCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success != null) {
                if (success) {
                    if (null != successCallback) {
                        successCallback.onSuccess();
                    }
                } else {
                    // On failure the shared error message resource is shown before the listener is
                    // notified.
                    App.getDataManager().showResourceFor(R.string.error_message, 0);
                    if (null != failureCallback) {
                        failureCallback.onFailure();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (null != startCallback)
                startCallback.onStart();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (null != progressCallback)
                progressCallback.onProgress();
        }
    }

    /**
     * SNSが連携済みかを返す
     * @param json プロバイダ情報
     * @return 連携されていればtrue、そうでなければfalseを返す。
     * jsonがnullの場合もfalseを返す
     */
    public boolean isOauthConnected(JSONObject json) {
        // A missing or non-boolean connectOauth value leaves the result false and also shows the
        // shared error message.
        boolean isOauthConnected = false;
        if (json != null) {
            try {
                isOauthConnected = json.getBoolean("connectOauth");
            } catch (JSONException e) {
                e.getLocalizedMessage();
                App.getDataManager().showResourceFor(R.string.error_message, 0);
            }
        }
        return isOauthConnected;
    }

    /**
     * プロバイダ情報の読み込みに失敗した時に呼び出される.
     */
    public interface LoginFailureListener {
        public void onFailure();
    }

    /**
     * プロバイダ情報の読み込みに成功した時に呼び出される.
     */
    public interface SuccessCallback {
        public void onSuccess();
    }

    /**
     * タスクの進行状況更新時に呼び出されるコールバック通知インターフェース<br>
     */
    public interface ProgressCallback {
        public void onProgress();
    }

    /**
     * タスク開始前に呼び出される.
     */
    public interface StartCallback {
        public void onStart();
    }

    /**
     * タスクがキャンセルされた時に呼び出される.
     */
    public interface CancelCallback {
        public void onCancel();
    }

}
