package notice.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Callers configure the public builder first; each createDialog call creates a new dialog from it.
 */
public class NoticeAlertDialogBuilder implements NoticeDialogBuilder{
	public AlertDialog.Builder builder;
	
	public NoticeAlertDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public Dialog createDialog() {
		return builder.create();
	}
	

}
