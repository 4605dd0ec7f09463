/*
 * Passes DataDroid request results on to the hosting component. The Context given to the
 * constructor must implement BookmarkRequestCallbacks. Each result first removes the request from
 * the callbacks' getRequests() collection and then calls one callback method: data errors go to
 * onRequestDone, connection errors to onRequestError with the code, custom errors to
 * onRequestFailed, and finished requests to onRequestSucceeded.
 */
package app.bookmark.register.model;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * リクエストリスナー
 */
public class BookmarkRequestListener implements RequestManager.RequestListener {

    /** コールバック */
    public final BookmarkRequestCallbacks callbacks;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public BookmarkRequestListener(Context context) {
        // Throws ClassCastException if the context does not implement BookmarkRequestCallbacks.
        callbacks = (BookmarkRequestCallbacks) context;
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
     * #onRequestDataError(com.foxykeep.datadroid.requestmanager.Request)
     */
    @Override
    public void onRequestDataError(Request request) {
        // The request is removed before the callback runs, so the callback no longer finds it in
        // getRequests().
        callbacks.getRequests().remove(request);
        // A data error is reported through onRequestDone, with no error code or result data.
        callbacks.onRequestDone(request);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
     * #onRequestConnectionError(com.foxykeep.datadroid.requestmanager.Request, int)
     */
    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestError(request, errorCode);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
     * #onRequestCustomError(com.foxykeep.datadroid.requestmanager.Request, android.os.Bundle)
     */
    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestFailed(request, resultData);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
     * #onRequestFinished(com.foxykeep.datadroid.requestmanager.Request, android.os.Bundle)
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestSucceeded(request, resultData);
    }
}
