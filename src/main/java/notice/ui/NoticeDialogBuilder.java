package notice.ui;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds the popup dialog of a notice: title, message, up to three buttons and a cancel listener.
 */
public interface NoticeDialogBuilder {
	void setTitle(String title);

	void setMessage(String message);

	void setCancelable(boolean cancelable);

	void setPositiveButton(String text, DialogInterface.OnClickListener listener);

	void setNegativeButton(String text, DialogInterface.OnClickListener listener);

	void setNeutralButton(String text, DialogInterface.OnClickListener listener);

	void setOnCancelListener(DialogInterface.OnCancelListener listener);

	Dialog createDialog();
}
