/*
 * Negative-button handler that ignores its fragment argument and does nothing; AlertDialog still
 * dismisses itself.
 */
package app.welsalio.fetch;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

	public CancelClickListener(WorksFilterFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing.
	}
}
