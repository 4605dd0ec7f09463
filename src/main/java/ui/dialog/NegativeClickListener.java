/*
 * Forwards a click to the dialog's listener as onNegative, reading the listener at click time.
 */
package ui.dialog;

import android.view.View;

public class NegativeClickListener implements View.OnClickListener {
    public final ConfirmDialogFragment dialog;

    public NegativeClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.onNegative();
    }
}
