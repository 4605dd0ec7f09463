package notice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class NoticeView extends RelativeLayout {
	/**
	 * Empty marker; the click and touch handlers cast it to PopupListener.
	 */
	public interface NoticeViewListener {

	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	public NoticeViewListener eventListener = null;
	public void setEventListener(NoticeViewListener listener) {
		this.eventListener = listener;
	}
	
}
