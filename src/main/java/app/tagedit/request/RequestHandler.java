/*
 * Base for the tag and import handlers: subclasses supply the context, pending-request list and
 * fragment manager from their host. This class shows and dismisses the shared progress dialog and
 * reports connection errors with a long toast.
 */
package app.tagedit.request;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;
import ui.dialog.ProgressDialogFragment;

public abstract class RequestHandler {

    abstract public Context getContext();

    abstract public List<Request> getRequests();

    public abstract FragmentManager getFragmentManager();

    public ProgressDialogFragment progressDialog;

    public void onRequestConnectionError(Request request, int resId) {

        // A null request is ignored: nothing is removed, dismissed or shown.
        if (request == null) return;

        getRequests().remove(request);
        dismissProgress();

        String message = getContext().getString(R.string.bookmarklet_register_common_message_dialog_network_error);
        showToast(message);
    }

    public void showProgress() {
        // Each call creates a new dialog and replaces progressDialog, so dismissProgress only
        // reaches the latest one.
        progressDialog = ProgressDialogFragment.newInstance(
                getContext().getString(R.string.appsettings_import_favorites_wait));

        progressDialog.show(getFragmentManager(), "l");
    }

    public void dismissProgress() {

        // The dialog is dismissed only while it is added and resumed; otherwise the call leaves it
        // as it is.
        if (progressDialog != null && progressDialog.isAdded() && progressDialog.isResumed()) {
            progressDialog.onDismiss(progressDialog.getDialog());
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
