/*
 * Maps the request manager's four outcomes for an import onto FavoriteImportCallback, taking the
 * context, pending-request list and fragment manager from the host. The success, custom-error and
 * data-error callbacks remove the request and dismiss the progress dialog before the host is told.
 * Connection errors get the same handling, plus the network-error toast, from RequestHandler.
 */
package app.tagedit.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

public class FavoriteImportHandler extends RequestHandler implements RequestManager.RequestListener {

    public final FavoriteImportCallback host;

    public FavoriteImportHandler(FavoriteImportCallback host) {
        this.host = host;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        dismissProgress();
        getRequests().remove(request);
        host.onImportSuccess(request, resultData);
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        getRequests().remove(request);
        dismissProgress();
        host.onImportFinish(request, resultData);

        // On a custom error, a host that is an Activity is closed.
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    @Override
    public void onRequestConnectionError(Request request, int resId) {
        // The base class removes the request, dismisses the dialog and shows the toast before the
        // host hears of the error.
        super.onRequestConnectionError(request, resId);

        host.onImportError(request, resId);
    }

    @Override
    public void onRequestDataError(Request request) {
        getRequests().remove(request);
        dismissProgress();
        // A data error reaches the host as a cancel.
        host.onImportCancel(request);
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
