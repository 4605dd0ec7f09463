/*
 * A settings screen that shows whether Twitter and Hatena Bookmark are linked and opens a detail
 * screen for either. onCreate fills the static description texts and caches the row views. Each
 * onResume resets both rows to a loading state and starts a SocialInfoLoadTask, which reports back
 * through onSocialInfoLoad. A good response fills the rows and wires their click listeners, while
 * a null or empty one shows a toast and closes the screen. onStart and onStop report the screen's
 * visible lifetime to analytics.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bookmark.util.BookmarkUtils;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfoGetResponse;
import jp.quatenex.welsalio.android.viewer.data.social.callback.SocialInfoLoadTask;

public class SettingsSocialServicesActivity extends AppCompatActivity implements SocialInfoLoadTask.OnSocialInfoListener {
	/**
	 * Row views cached in onCreate; onResume and onSocialInfoLoad toggle the label and spinner of
	 * each row between loading and loaded.
	 */
	public View twitterLayout;
	public LinearLayout twitterLabel;
	public TextView twitterStatus;
	public LinearLayout twitterStatusSpinner;

	public View hatenaBookmarkLayout;
	public LinearLayout hatenaBookmarkLabel;
	public TextView hatenaBookmarkStatus;
	public LinearLayout hatenaBookmarkStatusSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The custom action bar view is inflated with no parent, so its layout params come from
        // the setup helper, not a container.
        BookmarkUtils.setupCustomActionBar(this.getSupportActionBar(),
                this.getLayoutInflater().inflate(R.layout.settings_social_actionbar, null));

		setContentView(R.layout.activity_settings_social_services);

		((TextView)findViewById(R.id.app_setting_social_fav_description)).setText(Html.fromHtml(getText(R.string.appsettings_social_title_fav_descriptioin).toString().replaceAll("\n", "<br>")));
		((TextView)findViewById(R.id.app_setting_social_fav_attention_twitter)).setText(Html.fromHtml(getText(R.string.appsettings_social_title_fav_attention_twitter).toString()));
		((TextView)findViewById(R.id.app_setting_social_fav_attention_facebook)).setText(Html.fromHtml(getText(R.string.appsettings_social_title_fav_attention_facebook).toString()));
		((TextView)findViewById(R.id.app_setting_social_fav_attention_hatena)).setText(Html.fromHtml(getText(R.string.appsettings_social_title_fav_attention_hatena).toString()));
		((TextView)findViewById(R.id.app_setting_social_feed_description)).setText(Html.fromHtml(getText(R.string.appsettings_social_title_feed_descriptioin).toString()));

		this.twitterLayout = findViewById(R.id.app_setting_social_twitter);
		this.twitterLabel = (LinearLayout) findViewById(R.id.app_setting_social_twitter_label);
		this.twitterStatus = (TextView) findViewById(R.id.app_setting_social_twitter_status);
		this.twitterStatusSpinner = (LinearLayout) findViewById(R.id.app_setting_social_twitter_status_spin);

		this.hatenaBookmarkLayout = findViewById(R.id.app_setting_social_hatenabookmark);
		this.hatenaBookmarkLabel = (LinearLayout) findViewById(R.id.app_setting_social_hatenabookmark_label);
		this.hatenaBookmarkStatus = (TextView) findViewById(R.id.app_setting_social_hatenabookmark_status);
		this.hatenaBookmarkStatusSpinner = (LinearLayout) findViewById(R.id.app_setting_social_hatenabookmark_status_spin);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-out animation replaces the default one on every
		// close, including the close on a failed load.
		overridePendingTransition( R.anim.translate_left_in, R.anim.translate_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Removing the listener stops a tap from opening the detail screen with stale info while
		// the reload runs; the row only becomes tappable again in onSocialInfoLoad.
		this.twitterLayout.setOnClickListener(null);
		this.twitterLabel.setVisibility(View.GONE);
		// The reset runs on every resume, so coming back from the detail screen shows the spinner
		// again and reloads the current status.
		this.twitterStatus.setText("");
		this.twitterStatusSpinner.setVisibility(View.VISIBLE);

		this.hatenaBookmarkLayout.setOnClickListener(null);
		this.hatenaBookmarkLabel.setVisibility(View.GONE);
		this.hatenaBookmarkStatus.setText("");
		this.hatenaBookmarkStatusSpinner.setVisibility(View.VISIBLE);

		// AsyncTaskを開始する前に、プログレスのアニメーションが開始される。
		new SocialInfoLoadTask(this).execute();
	}

	@Override
	public void onSocialInfoLoad(SocialInfoGetResponse response) {
		// A null response, a null result list or an empty one all count as failure; the screen
		// closes instead of showing rows with no data.
		if (response == null || response.getResult() == null || response.getResult().size() == 0) {
			Toast.makeText(this, "外部サービス連携情報を取得できませんでした。時間をおいて再度試して下さい。", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Each listener keeps the SocialInfo of its own service, so the detail screen opens for
		// the row that was tapped.
		this.twitterLayout.setOnClickListener(new SocialInfoClickListener(response.getTwitter()));
		this.twitterLabel.setVisibility(View.VISIBLE);
		this.twitterStatus.setText(response.getTwitter().getDisplayName(this));
		this.twitterStatusSpinner.setVisibility(View.GONE);

		this.hatenaBookmarkLayout.setOnClickListener(new SocialInfoClickListener(response.getHatena()));
		this.hatenaBookmarkLabel.setVisibility(View.VISIBLE);
		this.hatenaBookmarkStatus.setText(response.getHatena().getDisplayName(this));
		this.hatenaBookmarkStatusSpinner.setVisibility(View.GONE);
	}

	/**
	 * Inner (non-static) class so onClick can use the enclosing activity as the context for the
	 * intent and for startActivity.
	 */
	public class SocialInfoClickListener implements View.OnClickListener {
		public SocialInfo socialInfo;

		public SocialInfoClickListener(SocialInfo socialInfo) {
			this.socialInfo = socialInfo;
		}

		@Override
		public void onClick(View v) {
			Intent i = SettingsSocialDetailActivity.createIntent(socialInfo, SettingsSocialServicesActivity.this);
			startActivity(i);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		App.getGoogleAnalytics().reportActivityStart(this);
		App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS_SOCIAL);
	}

	@Override
	public void onStop() {
		super.onStop();
		App.getGoogleAnalytics().reportActivityStop(this);
	}

}
