package app.bookmark.register.model;

import android.os.Bundle;

import app.tagedit.request.RequestContext;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * ブックマーク登録リクエストのコールバック
 */
public interface BookmarkRequestCallbacks extends RequestContext {

    /**
     * リクエストが完了した時に使用されます。
     *
     * @param request リクエスト
     */
    public void onRequestDone(Request request);

    /**
     * Called when an error occurred when processing a request. The error code is passed along.
     *
     * @param request リクエスト
     * @param errorCode エラーコード
     */
    public void onRequestError(Request request, int errorCode);

    /**
     * Called when a request has successfully been processed.
     *
     * @param request リクエスト
     * @param resultData リザルトデータ
     */
    public void onRequestSucceeded(Request request, Bundle resultData);

    /**
     * Called when a request has failed.
     *
     * @param request リクエスト
     * @param resultData リザルトデータ
     */
    public void onRequestFailed(Request request, Bundle resultData);
}
