/*
 * Receives FavoriteImportHandler's results: onImportSuccess when the request finishes,
 * onImportFinish on a custom error, onImportCancel on a data error and onImportError on a
 * connection error.
 */
package app.tagedit.request;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

public interface FavoriteImportCallback extends RequestContext 
{
	/**
	 * 完了後に呼び出される
	 */
	public void onImportFinish(Request request, Bundle resultData); 
	
	/**
	 * サーバーから正常にレスポンスされた際に呼び出される
	 */
	public void onImportSuccess(Request request, Bundle resultData);

    /**
     * リクエスト中にキャンセルされた場合に呼び出される
     */
    public void onImportCancel(Request request);
	
	/**
	 * リクエストで失敗した場合に呼び出される
	 */
	public void onImportError(Request request, int error);
}
