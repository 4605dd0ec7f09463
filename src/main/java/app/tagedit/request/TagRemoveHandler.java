/*
 * Maps the outcome of a tag-remove request onto TagRemoveCallback, taking the context, pending
 * list and fragment manager from the host. The success, custom-error and data-error callbacks
 * remove the request and dismiss the progress dialog before the host is told. A custom error also
 * finishes an Activity host, and connection errors are handled first by RequestHandler.
 */
package app.tagedit.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

public class TagRemoveHandler extends RequestHandler implements RequestManager.RequestListener {

    public static final String TAG = TagRemoveHandler.class.getSimpleName();

    public final TagRemoveCallback host;

    public TagRemoveHandler(TagRemoveCallback host) {
        this.host = host;
    }

    @Override
    public void onRequestConnectionError(Request request, int resId) {
        super.onRequestConnectionError(request, resId);
        // After the base handling (removal, dismissal, network toast), only 4104 goes on to
        // onRemoveError; other values end there.
        switch (request.a) {
            case 4104:
                host.onRemoveError(request, resId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        dismissProgress();
        getRequests().remove(request);
        host.onRemoveSuccess(request, resultData);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        getRequests().remove(request);
        dismissProgress();
        host.onRemoveFinish(request, resultData);

        // On a custom error, a host that is an Activity is closed.
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        getRequests().remove(request);
        dismissProgress();
        // A data error reaches the host as a cancel, with no toast.
        host.onRemoveCancel(request);
    }
    @Override
    public Context getContext() {
        return host.getContext();
    }

    @Override
    public List<Request> getRequests() {
        return host.getRequests();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return host.getSupportFragmentManager();
    }

}
