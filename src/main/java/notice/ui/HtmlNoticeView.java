/*
 * Builds the HTML notice popup. A semi-transparent backdrop holds a shadow, a content area, a
 * white rounded border and a close button. The content area stacks a JavaScript-enabled WebView, a
 * centered progress spinner and a hidden reload screen. NoticeWebViewClient toggles the spinner
 * and error screen as pages load. RetryClickListener reloads, CloseClickListener closes, and
 * NoticeTouchListener handles touches, all reaching back through this view's fields. The view
 * starts GONE.
 */
package notice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.bookmark.util.BookmarkUtils;
import app.net.Logger;
import app.notice2.NoticeDrawables;
import app.notification.model.NotificationType;

/**
 * Only a Context constructor exists, so the view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class HtmlNoticeView extends NoticeView {

	public static Logger logger = new Logger("LAN-EventPage");
	public RelativeLayout layout;
	public WebView webView;
	public ProgressBar progressBar;
	public Button closeButton;
	public ReloadErrorView errorView;
	/**
	 * noticeId and type are passed to the notice listener by NoticeWebViewClient when a link is
	 * tapped.
	 */
	public long noticeId;
	public NotificationType type = NotificationType.undefined;

	@SuppressWarnings("deprecation")
	public HtmlNoticeView(Context context) {
		super(context, null);
		// The view's backdrop is a semi-transparent black.
		setBackgroundColor(Color.parseColor("#88000000"));

		layout = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		float radius = 11f;
		// The eight values are x/y radius pairs for the four corners. The shape is an outer round
		// rect of radius 11 with a hole inset 3 on each side and corners of radius 8; all of these
		// are raw pixels, not dp.
		float[] outerRadius = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		float borderThickness = 3f;
		RectF inset = new RectF(borderThickness, borderThickness, borderThickness, borderThickness);
		float[] innerRadius = new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f };
		RoundRectShape rrs = new RoundRectShape(outerRadius, inset, innerRadius);
		ShapeDrawable drawable = new ShapeDrawable(rrs);
		Paint paint = drawable.getPaint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Because of the inset hole, the opaque white paint fills only the 3-pixel ring, not the
		// content behind it.
		paint.setColor(0xFFffffff);

		int marginTop = BookmarkUtils.dpToPx(context, 20);
		int marginRight = BookmarkUtils.dpToPx(context, 15);
		int marginLeft = BookmarkUtils.dpToPx(context, 15);
		int marginBottom = BookmarkUtils.dpToPx(context, 20);
		RelativeLayout border = new RelativeLayout(context);

		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		borderParams.leftMargin = marginLeft;
		borderParams.rightMargin = marginRight;
		borderParams.bottomMargin = marginBottom;
		borderParams.topMargin = marginTop;
		border.setBackgroundDrawable(drawable);


		int borderWidth = 3;
		// Content margins are the border margins plus 3 raw pixels, so the content sits inside the
		// ring. At density 2, a 15 dp side margin becomes 30 px for the border and 33 px for the
		// content.
		params.leftMargin = marginLeft + borderWidth;
		params.rightMargin = marginRight + borderWidth;
		params.bottomMargin =  marginBottom + borderWidth;
		params.topMargin =  marginTop + borderWidth;

		int shadowTopMargin = BookmarkUtils.dpToPx(context, 11);
		int shadowBottomMargin = BookmarkUtils.dpToPx(context, 11);
		RelativeLayout shadowLayout = new RelativeLayout(context);
		LayoutParams shadowParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The shadow margins (11 dp top and bottom, 6 dp sides) are smaller than the frame margins
		// (20 and 15 dp), so the shadow extends past the frame edges.
		shadowParams.topMargin = shadowTopMargin;
		shadowParams.bottomMargin = shadowBottomMargin;
		shadowParams.leftMargin = BookmarkUtils.dpToPx(context, 6);
		shadowParams.rightMargin = BookmarkUtils.dpToPx(context, 6);

		shadowLayout.setBackgroundDrawable(NoticeDrawables.loadNoticeDrawable(context, "images/popup_shadow.9.png"));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressBar.setIndeterminate(true);
		webView = new WebView(context);

		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// The order of children sets the stacking: the spinner draws over the WebView, and the
		// error view, added last, covers both when it is shown.
		layout.addView(webView,webParams);
		layout.addView(progressBar , indicatorParams);

		errorView = new ReloadErrorView(context);
		FrameLayout.LayoutParams errorVieParams = new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.addView(errorView,errorVieParams);

		errorView.setReloadOnClickListener(new RetryClickListener(this));
		// The error view stays hidden until NoticeWebViewClient.onReceivedError shows it.
		errorView.setVisibility(View.GONE);

		// Later children draw on top: the shadow is lowest, then the content, then the border ring
		// over the content edges, and the close button above everything.
		addView(shadowLayout,shadowParams);
		addView(layout, params);
		addView(border,borderParams);

		closeButton = new Button(context);
		closeButton.setOnClickListener(new CloseClickListener(this));

		ButtonStateDrawable stateDrawable = new ButtonStateDrawable(context, "images/btn_close_normal.png", "images/btn_close_pressed.png");
		this.closeButton.setBackgroundDrawable(stateDrawable);

		int topMargin = BookmarkUtils.dpToPx(context, 5);
		int rightMargin = BookmarkUtils.dpToPx(context, 0);

		RelativeLayout.LayoutParams closelayoutParams = new RelativeLayout.LayoutParams(
				BookmarkUtils.dpToPx(context, 52),
				BookmarkUtils.dpToPx(context, 52));

		closelayoutParams.rightMargin = rightMargin;
		closelayoutParams.topMargin = topMargin;

		// The close button is a 52 dp square at the right edge, 5 dp below the top of this view.
		closelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(closeButton, closelayoutParams);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		WebChromeClient webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);

		WebViewClient webViewClient = new NoticeWebViewClient(this);
		webView.setWebViewClient(webViewClient);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setOnTouchListener(new NoticeTouchListener(this));

		setVisibility(View.GONE);
	}



	/**
	 * This takes a long, so it overloads View.setId(int) rather than overriding it; the view's own
	 * id is not changed.
	 */
	public void setId(long id) {
		this.noticeId = id;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

}
