/*
 * Passes each request outcome straight to a RequestResultListener after removing the request from
 * the host's pending list, with no progress dialog or toast. Success goes to onSuccess, a custom
 * error to onFinish, a data error to onRequestCancel and a connection error to onError.
 */
package app.tagedit.request;

import android.app.Activity;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * リクエストの結果をホストへ受け渡す
 */
public class RequestForwarder implements RequestManager.RequestListener {

    public final RequestResultListener host;

    public RequestForwarder(RequestResultListener host) {
        this.host = host;
    }

    @Override
    public void onRequestConnectionError(Request request, int resId) {
        host.getRequests().remove(request);
        host.onError(request, resId);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        host.getRequests().remove(request);
        host.onFinish(request, resultData);

        // On a custom error, a host that is an Activity is closed.
        if(host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        host.getRequests().remove(request);
        host.onRequestCancel(request);
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        host.getRequests().remove(request);
        host.onSuccess(request, resultData);
    }
}
