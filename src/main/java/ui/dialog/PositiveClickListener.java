package ui.dialog;

import android.view.View;

/**
 * Forwards a click to the dialog's listener as onPositive, reading the listener at click time.
 */
public class PositiveClickListener implements View.OnClickListener {
    public final ConfirmDialogFragment dialog;

    public PositiveClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.listener.onPositive();
    }
}
