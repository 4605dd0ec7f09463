package app.bookmark.register.model;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * リクエストリスナー
 */
public class BookmarkRequestListener implements RequestManager.b_2 {

    /** コールバック */
    public final BookmarkRequestCallbacks callbacks;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public BookmarkRequestListener(Context context) {
        // The context must implement BookmarkRequestCallbacks, or this throws ClassCastException.
        callbacks = (BookmarkRequestCallbacks) context;
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.b_2
     * #a(com.foxykeep.datadroid.requestmanager.Request)
     */
    @Override
    public void a(Request request) {
        // Every outcome first removes the request from the tracked list and then notifies. The
        // callback therefore never sees the finished request as still pending.
        callbacks.getRequests().remove(request);
        callbacks.onRequestDone(request);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.b_2
     * #a(com.foxykeep.datadroid.requestmanager.Request, int)
     */
    @Override
    public void a(Request request, int errorCode) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestError(request, errorCode);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.b_2
     * #a(com.foxykeep.datadroid.requestmanager.Request, android.os.Bundle)
     */
    @Override
    public void a(Request request, Bundle resultData) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestSucceeded(request, resultData);
    }

    /* (非 Javadoc)
     * @see com.foxykeep.datadroid.requestmanager.RequestManager.b_2
     * #b(com.foxykeep.datadroid.requestmanager.Request, android.os.Bundle)
     */
    @Override
    public void b(Request request, Bundle resultData) {
        callbacks.getRequests().remove(request);
        callbacks.onRequestFailed(request, resultData);
    }
}
