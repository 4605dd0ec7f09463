/*
 * Receives TagListHandler's results for the list request: onListSuccess when it finishes and
 * onListError on a connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface TagListCallback extends RequestContext {

	/**
     * サーバーから正常にレスポンスされた際に呼び出される
     */
    public void onListSuccess(Request request, Bundle resultData);

    /**
	 * リクエストで失敗した場合に呼び出される
	 */
	public void onListError(Request request, int error);

}
