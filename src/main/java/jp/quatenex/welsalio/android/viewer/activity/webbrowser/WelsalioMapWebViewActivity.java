/*
 * Shows a map page in the shared web view under a custom action bar that holds a close button and
 * a title. Titles reported through UrlRouter.TitleListener go into titleView, the close button
 * finishes the activity, and finish plays a slide transition.
 */
package jp.quatenex.welsalio.android.viewer.activity.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.fetch.WebViewActivityBase;
import app.web.UrlRouter;

import jp.quatenex.welsalio.android.viewer.R;

public class WelsalioMapWebViewActivity extends WebViewActivityBase implements UrlRouter.TitleListener {

	public TextView titleView;

	public static Intent createIntent(final Context context, final String url) {
		Intent i = new Intent(context, WelsalioMapWebViewActivity.class);
		i.putExtra("url", url);
		return i;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.translate_above_in, R.anim.translate_below_out);
	}

	@Override
	public boolean shouldDetachWebView() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		// The custom bar is inflated with a null parent and set up before its close button is
		// looked up through getCustomView.
		BookmarkUtils.setupCustomActionBar(actionBar, getLayoutInflater().inflate(R.layout.webview_map_action_bar, null));

		View actionBarView = actionBar.getCustomView();
		actionBarView.findViewById(R.id.close).setOnClickListener(closeClickListener);

		titleView = (TextView)findViewById(R.id.title);
		// The inherited flingDetector is cleared after super.onCreate, which replaces whatever
		// value the base assigned to it.
		flingDetector = null;
	}
	
	@Override
	public void showTitle(String title) {
        this.titleView.setText(title);
	}
	
	public final View.OnClickListener closeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closeActivity(WelsalioMapWebViewActivity.this);
		}
	};
	
	public static void closeActivity(final WelsalioMapWebViewActivity activity) {
		activity.finish();
	}
}
