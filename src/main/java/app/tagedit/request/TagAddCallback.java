/*
 * Receives TagAddHandler's results: onAddSuccess on completion, onAddFinish on a custom error,
 * onAddCancel on a data error and onAddError on a connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface TagAddCallback extends RequestContext {

    /**
     * リクエスト完了後に呼び出される
     */
    void onAddFinish(Request request, Bundle resultData);

    /**
     * サーバーから正常にレスポンスされた際に呼び出される
     */
    void onAddSuccess(Request request, Bundle resultData);

    /**
     * リクエストで失敗した場合に呼び出される
     */
    void onAddError(Request request, int error);

    void onAddCancel(Request request);

}
