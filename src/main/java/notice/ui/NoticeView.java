/*
 * Base class for notice views: a RelativeLayout that holds a single NoticeViewListener, which
 * subclasses and their click, touch and page handlers read.
 */
package notice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class NoticeView extends RelativeLayout {
	/**
	 * Callbacks of a notice view; the click and touch handlers cast it to PopupListener.
	 */
	public interface NoticeViewListener {
		void onWebViewInitialized();

		void onPageStarted();

		void onPageFinished();

		void onButtonClick(int id);

		void onClose();

		boolean checkShouldOverrideUrlLoading(String url);

		void onStamp(int btnId, int pkgId, int sticId, String text);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	/**
	 * Stays null until setEventListener is called; CloseClickListener checks for null before using
	 * it.
	 */
	public NoticeViewListener eventListener = null;
	public void setEventListener(NoticeViewListener listener) {
		this.eventListener = listener;
	}
	
}
