/*
 * Implements NoticeDialogBuilder by forwarding each setter to an AlertDialog.Builder created for
 * the given Context. Settings made before createDialog shape the dialog it returns. Each call to
 * createDialog builds a new dialog from the builder's current settings, and the builder stays
 * public, so callers can also configure it directly.
 */
package notice.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class NoticeAlertDialogBuilder implements NoticeDialogBuilder{
	public AlertDialog.Builder builder;
	
	public NoticeAlertDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * Setters called after this point do not affect a dialog that has already been created.
	 */
	public Dialog createDialog() {
		return builder.create();
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNeutralButton(text, listener);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		builder.setOnCancelListener(listener);
	}
	

}
