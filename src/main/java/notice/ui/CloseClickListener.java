/*
 * Close-button handler: casts the view's listener to PopupListener and closes the notice through
 * its outer controller; with no listener set, the click does nothing.
 */
package notice.ui;

import android.view.View;

import app.notice.PopupListener;

public class CloseClickListener implements View.OnClickListener {
	
	public final HtmlNoticeView holder;
	
	public CloseClickListener(HtmlNoticeView view) {
		holder = view;
	}
	
	public void onClick(View arg0) {
		NoticeView.NoticeViewListener listener = holder.eventListener;
		if(listener != null) {
			((PopupListener) listener).outer.closeNoticeView();
		}
	}
	
}
