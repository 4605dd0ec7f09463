/*
 * Connects the notice WebView to its HtmlNoticeView. Page start shows the progress bar, page
 * finish hides it, and a load error shows the reload screen. Link taps are reported and handed to
 * outside handlers instead of loading in the WebView, except while the loading flag is false.
 */
package notice.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bookmark.util.LanLinkUtil;
import line.notice.LineNoticeConfig;

public class NoticeWebViewClient extends WebViewClient {

	public final HtmlNoticeView holder;

	/**
	 * True at creation and after onPageFinished; false from onPageStarted until the page finishes.
	 */
	public boolean loading = true;

	public NoticeWebViewClient(HtmlNoticeView holder) {
		super();
		this.holder = holder;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		HtmlNoticeView.logger.debug("onPageFinished " + url);
		super.onPageFinished(view, url);

		this.loading = true;
		holder.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		HtmlNoticeView.logger.debug("onPageStarted " + url);
		super.onPageStarted(view, url, favicon);

		this.loading = false;
		holder.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		super.onReceivedError(view, errorCode, description, failingUrl);
		// The error view is not hidden again here; only RetryClickListener hides it.
		holder.errorView.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		HtmlNoticeView.logger.debug("shouldOverrideUrlLoading " + url);

		super.shouldOverrideUrlLoading(view, url);

		// while a page is still loading, let the WebView handle the URL itself
		if (!loading) {
			return false;
		}

		if (LineNoticeConfig.noticeListener != null) {
			LineNoticeConfig.noticeListener.onNoticeWithKey(holder.noticeId, url, holder.type);
		}

		// An http link is tried first, then a LanLinkUtil link; only if both return false is the
		// URL passed to notifyNoticeListener.
		if (!LanLinkUtil.openHttpLink(view.getContext(),url)) {
			if(!LanLinkUtil.handleLanLink(view.getContext(), url)) {
				LanLinkUtil.notifyNoticeListener(url);
			}
		}

		// Returning true stops the WebView from navigating to the URL itself.
		return true;
	}

}
