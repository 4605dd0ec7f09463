/*
 * Shows a crawled tweet for confirmation, turns it into one TWEET post record, and offers an
 * in-place flow for authorising Twitter. bindResult keeps the crawled model and fills the tweet's
 * author, text, image and date into views under rootView. hasContent, getPostItems and
 * setScreenState all read that stored model afterwards. When twitterAuthorized is false, or the
 * tweet is not valid, setScreenState shows the auth panel instead. The panel's button loads the
 * OAuth providers behind a loading dialog and opens the social settings screen with request code
 * 1, and onActivityResult passes that result on to listener.onTweet.
 */
package app.bookmark.register.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.crawl.CrawledData;
import app.welsalio.crawl.CrawledDataParser;
import app.welsalio.crawl.CrawlerException;
import app.bookmark.register.model.PostType;
import app.sync.model.SyncRecord;
import app.social.oauth.OauthProviderManager;
import app.social.oauth.ProviderId;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.MenuBarFragment;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialDetailActivity;
import jp.quatenex.welsalio.android.viewer.data.social.SocialInfo;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;
import ui.dialog.ProgressDialogFragment;

/**
 * Twitter登録画面
 */
public class TwitterRegisterFragment extends BookmarkRegisterFragment {

    public static final String TAG = TwitterRegisterFragment.class.getSimpleName();

    public static final String DIALOG_TAG = TAG + ".dialog";

    public View formView;
    public View confirmView;
    public View errorView;
    public View authInfoView;

    public OauthProviderManager authHelper;

    /**
     * Created in createContentView and again, when missing, by showLoading, so it is non-null
     * whenever it is shown.
     */
    public ProgressDialogFragment loadingDialog;

    /**
     * ローディング表示を設定。
     */
    public static void showLoading(TwitterRegisterFragment fragment, boolean visible) {

        // The method is static and takes the fragment explicitly, so the auth callback can pass
        // TwitterRegisterFragment.this. Showing reuses the stored dialog under DIALOG_TAG.
        if (visible) {
            if (null == fragment.loadingDialog) {
                fragment.loadingDialog = ProgressDialogFragment
                        .newInstance(fragment.getResources().getString(R.string.bookmark_register_notice_common_loading));
            }
            fragment.loadingDialog.show(fragment.getActivity().getSupportFragmentManager(), DIALOG_TAG);
            return;
        }
        // Hiding acts only when the dialog is attached and resumed; otherwise the call does
        // nothing, so asking to hide a dialog that was never shown has no effect.
        if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded() && fragment.loadingDialog.isResumed()) {
            fragment.loadingDialog.onDismiss(fragment.loadingDialog.getDialog());
        }
    }

    @Override
    public boolean hasContent() {
        // Without a bound model there is no content; otherwise the parser decides from the tweet.
        if (model == null) {
            return false;
        }
        return CrawledDataParser.hasTweetBookmark(model.tweet);
    }

    @Override
    public List<SyncRecord> getPostItems() {
        // Without a tweet the list is empty.
        List<SyncRecord> items = new ArrayList<SyncRecord>();
        SyncRecord item = null;

        // model must be bound first: after clearResult it is null, and this read throws. Only the
        // tweet URL is sent.
        if (model.tweet != null) {
            item = new SyncRecord();
            item.type = PostType.TWEET;
            item.url = model.tweet.url;
        }

        if (item != null) {
            items.add(item);
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 1 matches the request code that the auth button's success callback passes to
        // startActivityForResult, so only a return from the social settings screen triggers
        // onTweet.
        int requestId = 1;
        // OAuthの連携画面
        if (requestId == requestCode && listener != null) {
            listener.onTweet();
        }
    }

    @Override
    public void bindResult(CrawledData model) {

        try {
            // A null model raises a JSONException and a model without a tweet raises a
            // CrawlerException; both leave through sneakyThrow. The model is stored before the
            // tweet check, so hasContent and getPostItems see it even when the bind fails.
            if (model == null) {
                throw new JSONException("result item null.");
            }

            this.model = model;
            CrawledData.TweetData tweet = model.tweet;

            if (tweet == null) {
                throw new CrawlerException("result tweet json null");
            }

            ScalingNetworkImageView icon = (ScalingNetworkImageView) rootView.findViewById(R.id.register_confirm_tweet_icon);
            TextView name = (TextView) rootView.findViewById(R.id.register_confirm_tweet_name);
            TextView id = (TextView) rootView.findViewById(R.id.register_confirm_tweet_id);
            TextView content = (TextView) rootView.findViewById(R.id.register_confirm_tweet_text);
            ScalingNetworkImageView image = (ScalingNetworkImageView) rootView.findViewById(R.id.register_confirm_tweet_content_image);
            TextView posted = (TextView) rootView.findViewById(R.id.register_confirm_tweet_posted);

            name.setText(tweet.userName);
            id.setText("@" + tweet.userScreenName);
            content.setText(tweet.content);

            if (BookmarkUtils.isNotEmpty(tweet.userProfileImageUrl)) {
                // Without a profile image URL, the icon keeps whatever it showed before.
                icon.load(tweet.userProfileImageUrl, App.getDataRequester());
            }

            // The content image is hidden first and shown only once a thumbnail URL is loaded into
            // it, so a tweet without a thumbnail clears an earlier image.
            image.setVisibility(View.GONE);
            if (tweet.content2 != null) {
                String url = tweet.content2.thumbUrl;
                if (BookmarkUtils.isNotEmpty(url)) {
                    image.load(url, App.getDataRequester());
                    image.setVisibility(View.VISIBLE);
                }
            }

            if (tweet.posted != null) {
                try {
                    // "2020-01-01 13:05:00" shows as "2020.01.01 13:05". Parse failures are
                    // swallowed, leaving the line as it was.
                    SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = df1.parse(tweet.posted);
                    // Both formats use the default locale and time zone, so the clock value is
                    // reformatted without any shift.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                    String datetime = df2.format(d);
                    posted.setText(datetime);
                    posted.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // ignore
                }
            } else {
                posted.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void setScreenState(ScreenState state) {
        super.setScreenState(state);

        switch (state) {
            case CONFIRM:
                // A tweet marked not valid shows the auth panel instead of the confirm panel; the
                // branch returns early so the last line of the method does not hide that panel.
                if (model != null && model.tweet != null && !model.tweet.valid) {
                    formView.setVisibility(View.GONE);
                    confirmView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    authInfoView.setVisibility(View.VISIBLE);
                    this.state = ScreenState.CONFIRM;
                    return;
                } else {
                    formView.setVisibility(View.GONE);
                    confirmView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    this.state = ScreenState.CONFIRM;
                    authInfoView.setVisibility(View.GONE);
                    return;
                }
            case ERROR:
                formView.setVisibility(View.GONE);
                confirmView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                this.state = ScreenState.CONFIRM;
                break;
            case FORM:
            default:
                // Without Twitter authorised, the form shows the auth prompt and hides the
                // keyboard. It returns early so that the last line cannot hide the prompt.
                if (!twitterAuthorized) {
                    formView.setVisibility(View.GONE);
                    confirmView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    authInfoView.setVisibility(View.VISIBLE);
                    this.state = ScreenState.FORM;
                    BookmarkUtils.setSoftInputVisible(rootView, false);
                    return;
                } else {
                    formView.setVisibility(View.VISIBLE);
                    confirmView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    this.state = ScreenState.FORM;
                }
                break;
        }
        // Reached only from ERROR and from the authorised FORM branch, because both CONFIRM
        // branches and the unauthorised branch return earlier.
        authInfoView.setVisibility(View.GONE);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The helper and the dialog are created with each view, before the button that uses them
        // is wired.
        authHelper = new OauthProviderManager(getActivity());
        loadingDialog = ProgressDialogFragment
                .newInstance(getActivity().getResources().getString(R.string.bookmark_register_notice_common_loading));

        View rootView = inflater.inflate(R.layout.bookmark_register_twitter, container, false);

        formView = rootView.findViewById(R.id.register_form);
        confirmView = rootView.findViewById(R.id.register_confirm);

        errorView = rootView.findViewById(R.id.register_error);
        authInfoView = rootView.findViewById(R.id.twitter_auth_info);

        Button authButton = (Button) rootView.findViewById(R.id.twitter_auth_button);
        // Clearing the transformation method shows the label exactly as written, without the
        // button's default text transformation such as all caps.
        authButton.setTransformationMethod(null);

        authButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap assigns a new success callback, replacing the one from any earlier tap.
                authHelper.successCallback = new OauthProviderManager.SuccessCallback() {

                    @Override
                    public void onSuccess() {
                        // Builds the settings screen's input from the provider JSON the helper
                        // loaded; optString and optBoolean return an empty string or false for
                        // missing keys. The loading dialog is hidden before the screen starts.
                        JSONObject json = authHelper.twitterJson;
                        SocialInfo info = new SocialInfo();
                        info.setProviderId(json.optString("providerId"));
                        info.setConnectOauth(json.optBoolean("connectOauth"));
                        info.setLinkService(json.optBoolean("linkService"));
                        info.setDisplayName(ProviderId.fromProviderId(info.getProviderId()).providerName);
                        Intent i = SettingsSocialDetailActivity.createIntent(info, getActivity());

                        showLoading(TwitterRegisterFragment.this, false);
                        startActivityForResult(i, 1);
                    }

                };
                showLoading(TwitterRegisterFragment.this, true);
                authHelper.loadProviders();
            }

        });

        return rootView;
    }

    @Override
    public void clearResult() {
        // Only the model is dropped; the views keep their text until the next bind.
        model = null;
    }

    @Override
    public MenuBarFragment.ShareTarget getMenuBarType() {
        return MenuBarFragment.ShareTarget.ALL;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
