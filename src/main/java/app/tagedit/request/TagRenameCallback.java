/*
 * Receives TagRenameHandler's results: onRenameSuccess on completion, onRenameFinish on a custom
 * error, onRenameCancel on a data error and onRenameError on a connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface TagRenameCallback extends RequestContext {

    /**
     * リクエストで失敗した場合に呼び出される
     */
    void onRenameError(Request request, int error);

    void onRenameCancel(Request request);

    /**
     * リクエスト完了後に呼び出される
     */
    void onRenameFinish(Request request, Bundle resultData);

    /**
     * サーバーから正常にレスポンスされた際に呼び出される
     */
    void onRenameSuccess(Request request, Bundle resultData);

}
