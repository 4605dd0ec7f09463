/*
 * Runnable that dismisses the login activity's progress dialog when one is showing, then always
 * clears the reference, so posting it is harmless when no dialog exists.
 */
package app.login.progress;

import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;

public class HideLoginProgress implements Runnable {
    public final LoginActivity activity;

    public HideLoginProgress(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.progressDialog = null;
    }
}
