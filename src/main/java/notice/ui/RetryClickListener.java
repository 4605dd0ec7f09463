/*
 * Reload-button handler: reloads the WebView and hides the error screen until another load error
 * shows it.
 */
package notice.ui;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

	public final HtmlNoticeView holder;
	
	public RetryClickListener(HtmlNoticeView view) {
		this.holder = view;
	}
	
	public void onClick(View arg0) {
		holder.webView.reload();
		holder.errorView.setVisibility(View.GONE);
	}
	
}
