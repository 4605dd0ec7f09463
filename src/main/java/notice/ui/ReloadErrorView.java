/*
 * Error screen shown over the notice WebView after a load failure. It is a grey panel with a
 * centered vertical column holding an icon, a bold "Sorry!" title, a message and a Reload button.
 * All sizes are in dp, and landscape uses a smaller icon and tighter gaps above the title and
 * button. The orientation is read once, in the constructor, so later rotations do not resize it.
 * The button's action comes from setReloadOnClickListener.
 */
package notice.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.notice2.NoticeDrawables;

public class ReloadErrorView extends FrameLayout {

	public Button reloadButton;

	@SuppressWarnings("deprecation")
	public ReloadErrorView(Context context) {
		super(context, null);

		View childView;
		LinearLayout inlineView;

		LinearLayout.LayoutParams ilViewImg;
		LinearLayout.LayoutParams ilViewTitle;
		LinearLayout.LayoutParams ilViewContent;
		LinearLayout.LayoutParams ilViewButton;

		ImageView imageView;
		TextView textViewTitle;
		TextView textViewContent;

		// These are portrait sizes in dp: the icon width and height, and the top gaps above the
		// title, message and button.
		double img_w = 26.67;
		double img_h = 94.67;
		double title_top = 33.33;
		double content_top = 10.67;
		double button_top = 20.0;

		// smaller icon and spacing in landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The landscape icon is the portrait size times 0.7 (26.67 becomes 18.669 and 94.67
			// becomes 66.269). The title and button gaps shrink to 28 and 12 dp, and the message
			// gap is unchanged.
			img_w = 18.669;
			img_h = 66.26899999999999;
			title_top = 28.0;
			button_top = 12.0;
		}

		childView = this;
		// The background is set on this view itself, so the grey covers the whole error area.
		childView.setBackgroundColor(0xffe5e5e5);

		// Wrapping the column's size and centering it keeps the contents in the middle of the
		// panel at any size.
		FrameLayout.LayoutParams boxParams2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		inlineView = new LinearLayout(context);
		inlineView.setGravity(Gravity.CENTER);
		inlineView.setOrientation(LinearLayout.VERTICAL);

		imageView = new ImageView(context);
		imageView.setImageDrawable(NoticeDrawables.loadNoticeDrawable(context,
				"images/retry_icon.png"));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		ilViewImg = new LinearLayout.LayoutParams(
				BookmarkUtils.dpToPx(context, img_w),
				BookmarkUtils.dpToPx(context, img_h));

		inlineView.addView(imageView, ilViewImg);

		textViewTitle = new TextView(context);
		textViewTitle.setText(
				"Sorry!"
		);
		// setTextSize with a bare number uses sp, so the title is 18 sp and the message and button
		// text are 14 sp.
		textViewTitle.setTextSize(18);
		textViewTitle.setTextColor(0xff3b3c40);
		textViewTitle.setTypeface(null, Typeface.BOLD);

		ilViewTitle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ilViewTitle.setMargins(0, BookmarkUtils.dpToPx(context, title_top), 0, 0);
		inlineView.addView(textViewTitle, ilViewTitle);

		textViewContent = new TextView(context);
		textViewContent.setText("The page can not be displayed.");
		textViewContent.setTextSize(14);
		textViewContent.setTextColor(0xff3b3c40);

		ilViewContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ilViewContent.setMargins(0, BookmarkUtils.dpToPx(context,
				content_top), 0, 0);
		inlineView.addView(textViewContent, ilViewContent);


		reloadButton = new Button(context);
		reloadButton.setText(
				"Reload"
		);
		reloadButton.setTextSize(14);
		reloadButton.setTypeface(null, Typeface.BOLD);
		reloadButton.setTextColor(0xffffffff);

		// The Reload button has a fixed size of 133.33 by 40.67 dp.
		ilViewButton = new LinearLayout.LayoutParams(
				BookmarkUtils.dpToPx(context, 133.33),
				BookmarkUtils.dpToPx(context, 40.67));

		ilViewButton.setMargins(0, BookmarkUtils.dpToPx(context, button_top), 0, 0);
		inlineView.addView(reloadButton, ilViewButton);

		// The button background swaps to the pressed image while it is held.
		ButtonStateDrawable drawable = new ButtonStateDrawable(context, "images/btn_retry_normal.9.png","images/btn_retry_pressed.9.png");
		reloadButton.setBackgroundDrawable(drawable);

		this.addView(inlineView, boxParams2);

	}

	/**
	 * HtmlNoticeView passes a RetryClickListener here.
	 */
	public void setReloadOnClickListener(OnClickListener listener) {
		this.reloadButton.setOnClickListener(listener);
	}

}
