/*
 * Receives TagRemoveHandler's results: onRemoveSuccess on completion, onRemoveFinish on a custom
 * error, onRemoveCancel on a data error and onRemoveError on a connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface TagRemoveCallback extends RequestContext {

    /**
     * リクエスト完了後に呼び出される
     */
    void onRemoveFinish(Request request, Bundle resultData);

    void onRemoveCancel(Request request);

    /**
     * サーバーから正常にレスポンスされた際に呼び出される
     */
    void onRemoveSuccess(Request request, Bundle resultData);

    /**
     * リクエストで失敗した場合に呼び出される
     */
    void onRemoveError(Request request, int error);

}
