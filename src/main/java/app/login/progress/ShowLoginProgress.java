package app.login.progress;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;

public class ShowLoginProgress implements Runnable {
    public final LoginActivity activity;

    public ShowLoginProgress(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.noeid_welsalio_login_progress_message));
        activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling the dialog aborts the running task (the OAuth login, or the user-info
                // load that follows it) and clears the session, so no half-finished login state is
                // left behind.
                if (activity.oauthLoadTask != null) {
                    activity.oauthLoadTask.cancel(true);
                } else if (activity.myInfoLoadTask != null) {
                    activity.myInfoLoadTask.cancel(true);
                }
                App.clearSession();
                activity.oauthLoadTask = null;
            }
        });
        activity.progressDialog.show();
    }
}
