package notice.ui;

import android.view.MotionEvent;
import android.view.View;

import app.notice.PopupListener;
import line.notice.LineNotice;
import line.notice.LineNoticeConfig;

public class NoticeTouchListener implements View.OnTouchListener {

	public final HtmlNoticeView holder;
	public NoticeTouchListener(HtmlNoticeView holder) {
		this.holder = holder;
	}
	/**
	 * Acts only on finger up. Every touch marks the shown notice as read through the outer
	 * controller, and it returns false so the WebView still handles the touch.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_UP) {
			if (!arg0.hasFocus()) {
				arg0.requestFocus();
			}
			
			NoticeView.NoticeViewListener listener = holder.eventListener;
			if(listener != null) {
				PopupListener popupListener = (PopupListener) listener;
				popupListener.outer.removeCurrentNotice();
				// the event is reported only for the first touch
				if (!popupListener.touchHandled) {
					popupListener.touchHandled = true;
					// Because touchHandled is already set, the tracking event is not retried later
					// even when tracking was disabled at the first touch.
					if (LineNoticeConfig.enabled) {
						LineNotice.sendLog(popupListener.eventData, "notice", null);
					}
				}

			}
		}
		return false;
	}
	
}
