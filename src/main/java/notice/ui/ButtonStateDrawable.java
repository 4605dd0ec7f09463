/*
 * A drawable that shows the pressed image while pressed and the normal image otherwise. Both
 * images are loaded through NoticeDrawables.
 */
package notice.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import app.notice2.NoticeDrawables;

public class ButtonStateDrawable extends StateListDrawable {
	
	public ButtonStateDrawable(Context context, String normal , String pressed ) {
		super();
		this.addState(new int[] { android.R.attr.state_pressed }, NoticeDrawables.loadNoticeDrawable(context, pressed));
		// The empty state set matches every state, so it must be added after the pressed entry or
		// the pressed image would never be chosen.
		this.addState(new int[] { }, NoticeDrawables.loadNoticeDrawable(context, normal));
	}
	
}
