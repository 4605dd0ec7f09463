package app.welsalio.fetch;

import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

public class OpenPageRunnable implements Runnable {
	public final WelsalioListWebViewActivity.PageHistoryLoadTask host;
	public final VisitPageHistory history;

	public OpenPageRunnable(final WelsalioListWebViewActivity.PageHistoryLoadTask host, final VisitPageHistory page) {
		this.host = host;
		this.history = page;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Offers to resume the list at the page carried by the stored history entry.
		WelsalioListWebViewActivity.showResumeDialog(host.activity, history.getPage());
	}
}
