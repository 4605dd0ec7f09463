package app.tagedit.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

/**
 * Sends favorite import outcomes to the host; every error reaches onImportError after the toast.
 */
public class FavoriteImportHandler extends RequestHandler implements RequestManager.b_2 {

    public final FavoriteImportCallback host;

    public FavoriteImportHandler(FavoriteImportCallback host) {
        this.host = host;
    }

    @Override
    public void b(Request request, Bundle resultData) {
        dismissProgress();
        getRequests().remove(request);
        host.onImportSuccess(request, resultData);
    }

    @Override
    public void a(Request request, Bundle resultData) {
        getRequests().remove(request);
        dismissProgress();
        host.onImportFinish(request, resultData);

        // When the request finishes, a host that is an Activity is closed.
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    @Override
    public void a(Request request, int resId) {
        super.a(request, resId);

        host.onImportError(request, resId);
    }

    @Override
    public void a(Request request) {
        getRequests().remove(request);
        dismissProgress();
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
