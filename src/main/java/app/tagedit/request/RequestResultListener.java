/*
 * Receives what RequestForwarder passes on: onSuccess when the request finishes, onFinish on a
 * custom error, onRequestCancel on a data error and onError on a connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface RequestResultListener extends RequestContext {

    /**
     * リクエスト完了後に呼び出される
     */
    void onFinish(Request request, Bundle resultData);

    /**
     * サーバーから正常にレスポンスされた際に呼び出される
     */
    void onSuccess(Request request, Bundle resultData);

    /**
     * リクエスト中にキャンセルされた場合に呼び出される
     */
    void onRequestCancel(Request request);

    /**
     * リクエストで失敗した場合に呼び出される
     */
    void onError(Request request, int error);

}
