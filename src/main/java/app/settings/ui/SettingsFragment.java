/*
 * Builds the settings screen. onCreateView inflates the layout, gives each row a listener that
 * opens its settings activity or dialog, and starts the app info fetch whose AppInfoCallback
 * toggles the new-version icon. onResume fetches board notices again for the notice badge. onStart
 * starts at most one analytics summary load at a time, tracked in loadTask, and its listener
 * either fills or hides the analytics rows. The version row builds a VersionInfoDialogFragment
 * from cached app info, and onDestroyView unregisters the back stack listener and cancels any
 * pending summary load.
 */
package app.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.viewer.callback.ViewHost;
import app.image.retry.RetryImageLoader;
import app.board.model.BoardList;
import app.notification.model.UnifiedNotices;
import app.notice.info.AppInfoTask;
import app.notice.info.model.AppInfoData;
import app.bookmark.util.BookmarkUtils;
import app.bookmark.util.DeviceInfo;
import line.notice.LineNotice;
import line.notice.NoticeCallback;
import lan.notice.model.NoticeCallbackResult;
import util.StringUtils;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.guide.BookmarkletLpActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.OptionActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAccountActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAnalyticsActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAnalyticsDetailActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsAnalyticsIncentiveActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsLicenseActivity;
import jp.quatenex.welsalio.android.viewer.activity.settings.SettingsSocialServicesActivity;
import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsSummary;
import jp.quatenex.welsalio.android.viewer.data.analytics.callback.AnalyticsSummaryLoadTask;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.analytics.AnalyticsSummaryGetResponse;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public class SettingsFragment extends Fragment implements ViewHost
{

    /**
     * Simple class name, reused as the prefix of the version dialog tag.
     */
    public static final String TAG                    = SettingsFragment.class.getSimpleName();
    /**
     * Built from TAG and a fixed suffix by the app's concat helper; the fragment manager shows the
     * version dialog under this tag.
     */
    public static final String VERSION_INFO_DIALOG_TAG = app.util.StringUtils.concat(new StringBuilder(), TAG, ".versioninfodialog");

    public TextView versionNumberText;
    /**
     * Assigned in onCreateView before the app info task starts, so AppInfoCallback always finds it
     * set when it changes the visibility.
     */
    public ImageView versionNewIcon;
    /**
     * BbsNoticeCallback writes this badge's visibility after each notice fetch.
     */
    public ImageView bbsNoticeNewIcon;

    /**
     * Created once per view and reused by every notice fetch in onResume.
     */
    public BbsNoticeCallback bbsNoticeCallback;
    public BackStackListener backStackListener;

    public LinearLayout analyticsGroup;
    public RelativeLayout analyticsLayout;
    public RelativeLayout analyticsTotalLayout;
    public RelativeLayout analyticsIncentiveLayout;
    public TextView analyticsTotalValue;
    public TextView analyticsTotalDate;
    public TextView analyticsUsername;
    public TextView analyticsIncentiveValue;
    public TextView analyticsIncentiveDate;
    public TextView analyticsWelsalioCount;
    public ScalingNetworkImageView profileIcon;

    /**
     * Summary from the last load that passed the hasWorksMission check. The incentive row reads
     * its expected incentive from here and ignores taps while it is null.
     */
    public AnalyticsSummary analyticsSummary;
    /**
     * Non-null only while a summary load is pending. It is set in onStart and cleared by the
     * listener or by the cancel in onDestroyView, which stops onStart from starting a second load.
     */
    public AnalyticsSummaryLoadTask loadTask = null;


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The listener fields are instance initializers, so they are already assigned when
        // onCreateView runs and none of these calls receives null.
        view.findViewById(R.id.app_setting_analytics).setOnClickListener(analyticsClickListener);
        view.findViewById(R.id.app_setting_account).setOnClickListener(accountClickListener);
        view.findViewById(R.id.app_setting_social_services).setOnClickListener(socialServicesClickListener);
        view.findViewById(R.id.app_setting_lp_favorite).setOnClickListener(favoriteLpClickListener);
        view.findViewById(R.id.app_setting_lp_bookmarklet).setOnClickListener(bookmarkletLpClickListener);
        view.findViewById(R.id.app_setting_option).setOnClickListener(optionClickListener);
        view.findViewById(R.id.app_setting_version).setOnClickListener(versionClickListener);
        view.findViewById(R.id.app_setting_bbs_notice).setOnClickListener(bbsNoticeClickListener);
        view.findViewById(R.id.app_setting_license).setOnClickListener(licenseClickListener);

        versionNewIcon = (ImageView) view.findViewById(R.id.app_setting_version_new);
        versionNumberText = (TextView) view.findViewById(R.id.app_setting_version_number);
        bbsNoticeNewIcon = (ImageView) view.findViewById(R.id.app_setting_bbs_notice_new);
        bbsNoticeCallback = new BbsNoticeCallback();

        analyticsGroup = (LinearLayout) view.findViewById(R.id.app_setting_analytics_group);
        analyticsTotalLayout = (RelativeLayout) view.findViewById(R.id.app_setting_analytics_total);
        // The total and incentive rows get their own listeners, separate from the listener on the
        // analytics row.
        analyticsTotalLayout.setOnClickListener(analyticsDetailClickListener);
        analyticsIncentiveLayout = (RelativeLayout) view.findViewById(R.id.app_setting_analytics_incentive);
        analyticsIncentiveLayout.setOnClickListener(incentiveClickListener);
        analyticsLayout = (RelativeLayout) view.findViewById(R.id.app_setting_analytics);
        analyticsTotalValue = (TextView) view.findViewById(R.id.app_setting_analytics_total_value);
        analyticsTotalDate = (TextView) view.findViewById(R.id.app_setting_analytics_total_date);
        analyticsUsername = (TextView) view.findViewById(R.id.app_setting_analytics_username);
        analyticsIncentiveValue = (TextView) view.findViewById(R.id.app_setting_analytics_incentive_value);
        analyticsIncentiveDate = (TextView) view.findViewById(R.id.app_setting_analytics_incentive_date);
        analyticsWelsalioCount = (TextView) view.findViewById(R.id.app_setting_analytics_welsalio_count);
        profileIcon = (ScalingNetworkImageView) view.findViewById(R.id.app_setting_analytics_image_icon);
        // All four analytics text views use the same app-wide typeface.
        analyticsUsername.setTypeface(App.getTypeface());
        analyticsTotalValue.setTypeface(App.getTypeface());
        analyticsIncentiveValue.setTypeface(App.getTypeface());
        analyticsWelsalioCount.setTypeface(App.getTypeface());

        // The version label shows the installed versionName straight away, before the app info
        // fetch below returns.
        versionNumberText.setText(App.getInstance().versionName);

        // LAN Infomation
        AppInfoCallback appInfoCallback = new AppInfoCallback(this);
        LineNotice.log.info("getAppInfo");
        // The task is handed the callback that updates versionNewIcon; executeParallel is called
        // with an empty argument array.
        AppInfoTask appInfoTask = new AppInfoTask(appInfoCallback);
        appInfoTask.executeParallel(new Void[0]);

        // Added with each view and removed with it in onDestroyView, so recreating the view does
        // not stack listeners.
        backStackListener = new BackStackListener();
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        return view;
    }

    @Override
    public View getActionBarView() {
        // Inflated with no parent, so each call returns a new view and the host decides where to
        // place it.
        final View actionbarView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_action_bar, null);
        return actionbarView;
    }

    /**
     * Nothing on this screen needs dismissing, so this ViewHost hook does nothing.
     */
    @Override
    public void dismiss() {

    }

    /**
     * Always returns false, so this fragment never consumes key events.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView for the same listener instance.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);

        // A load still pending is cancelled and loadTask is cleared, so the next onStart begins a
        // fresh load.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Check for new board notices
        LineNotice.fetchNotices(false, bbsNoticeCallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // The settings screen event is sent on every start, whether or not a load is already
        // pending.
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_SCREEN_SETTINGS);

        // Guarded by loadTask, so a restart during a pending load does not start another one. The
        // listener clears loadTask when its result arrives.
        if (loadTask == null) {
            loadTask = new AnalyticsSummaryLoadTask(new AnalyticsSummaryListener());
            loadTask.execute();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Registered for the lifetime of each view; its callback has an empty body.
     */
    public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public void onBackStackChanged() {

        }

    }


    /**
     * アカウント設定.
     */
    public final View.OnClickListener accountClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            final Intent intent = new Intent(getActivity(), SettingsAccountActivity.class);
            startActivity(intent);
        }
    };

    public final View.OnClickListener socialServicesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final Intent intent = new Intent(getActivity(), SettingsSocialServicesActivity.class);
            startActivity(intent);
        }
    };

    public final View.OnClickListener favoriteLpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tutorial analytics event is sent before the landing page activity opens.
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SETTINGS_TUTORIAL);
            startActivity(new Intent(getActivity(), BookmarkLpActivity.class));
        }
    };

    public final View.OnClickListener bookmarkletLpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent bookmarklet = new Intent(getActivity(), BookmarkletLpActivity.class);
            startActivity(bookmarklet);
        }
    };

    /**
     * オプション.
     */
    public final View.OnClickListener optionClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            startActivity(new Intent(getActivity(), OptionActivity.class));
        }
    };

    /**
     * bbsお知らせ.
     */
    public final View.OnClickListener bbsNoticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The board always opens with the fixed category "notice", passed to the app's
            // openBoardActivity helper.
            final String category = "notice";
            LineNotice.log.info("showBoard category:" + category);
            StringUtils.openBoardActivity(category);
        }
    };

    /**
     * On success, the notice badge shows when the new count is above zero and hides at zero. A
     * null newCount, or a failed fetch, leaves the badge as it was.
     */
    public class BbsNoticeCallback implements NoticeCallback<UnifiedNotices> {

        @Override
        public void onResult(boolean isSuccess, final NoticeCallbackResult<UnifiedNotices> result) {
            if (isSuccess) {
                final BoardList newBoardList = result.data.newCount;
                if (newBoardList != null) {
                    final int newCount = newBoardList.count;
                    bbsNoticeNewIcon.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
                }
            } else {
                result.error.getMessage();
            }
        }
    }


    /**
     * バージョン情報.
     */
    public final View.OnClickListener versionClickListener = new View.OnClickListener() {
        // Builds the version dialog from cached app info rather than from the fetch started in
        // onCreateView.
        @Override
        public void onClick(View v) {
            App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_SETTINGS_VERSION);

            final VersionInfoDialogFragment dialogFragment = new VersionInfoDialogFragment();
            final Bundle bundle = new Bundle();

            dialogFragment.setArguments(bundle);

            final boolean verboseNotice = false;
            // verboseNotice is passed as false. When no app info comes back, no keys are put, and
            // the dialog reads its defaults and shows the error message.
            final AppInfoData appInfoData = StringUtils.loadAppInfo(verboseNotice);

            if (appInfoData != null) {
                final String marketAppLink = appInfoData.marketAppLink;

                final String versionApp = DeviceInfo.getAppVersion();
                final String versionLan = appInfoData.version;
                // isUpdate is true only for a positive comparison. A result of 0 or below leads
                // the dialog to its latest-version message.
                final int compare = BookmarkUtils.compareVersions(versionLan, versionApp, 3);
                final boolean isUpdate = (compare > 0);

                bundle.putBoolean(VersionInfoDialogFragment.ARGUNAT_KEY_IS_UPDATE, isUpdate);
                bundle.putString(VersionInfoDialogFragment.ARGUNAT_KEY_VERSION_APP, versionApp);
                bundle.putString(VersionInfoDialogFragment.ARGUNAT_KEY_VERSION_LAN, versionLan);
                bundle.putString(VersionInfoDialogFragment.ARGUNAT_KEY_MARKET_APP_LINK, marketAppLink);
            }

            // The arguments are filled before show, so onCreateDialog reads the values put above.
            dialogFragment.show(getFragmentManager(), SettingsFragment.VERSION_INFO_DIALOG_TAG);
        }
    };

    /**
     * Static nested class, so the framework can recreate it from its arguments alone. It chooses
     * one of three messages from those arguments.
     */
    public static class VersionInfoDialogFragment extends DialogFragment {

        private static final String ARGUNAT_KEY_IS_UPDATE = "isUpdate";
        private static final String ARGUNAT_KEY_VERSION_APP = "argVersionApp";
        private static final String ARGUNAT_KEY_VERSION_LAN = "argVersionLan";
        private static final String ARGUNAT_KEY_MARKET_APP_LINK = "argMarketAppLink";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();

            // Missing keys fall back to false or null, so an empty bundle reads as the error case.
            final boolean isUpdate = arguments.getBoolean(ARGUNAT_KEY_IS_UPDATE, false);
            final String versionApp = arguments.getString(ARGUNAT_KEY_VERSION_APP, null);
            final String versionLan = arguments.getString(ARGUNAT_KEY_VERSION_LAN, null);
            final String marketAppLink = arguments.getString(ARGUNAT_KEY_MARKET_APP_LINK, null);

            final Context context = getActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Without a fetched version, only the error message and a close button are shown.
            if (versionLan == null) {
                builder.setMessage(R.string.setting_versioninfo_dialog_message_error)
                        .setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // DO NOTHING
                            }
                        });
            } else {
                if (isUpdate) {
                    // The update message embeds the fetched version. The later button does
                    // nothing, and the upgrade button opens marketAppLink.
                    builder.setMessage(context.getString(R.string.setting_versioninfo_dialog_message_update, versionLan))
                            .setNegativeButton(R.string.option_later, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // DO NOTHING
                                }
                            })
                            .setPositiveButton(R.string.option_upgrade, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The link is parsed only when the upgrade button is tapped,
                                    // and the view intent is started from the activity captured
                                    // when the dialog was built.
                                    final Uri uri = Uri.parse(marketAppLink);
                                    final  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                }
                            });
                } else {
                    // The latest-version message embeds the installed version, not the fetched
                    // one.
                    builder.setMessage(context.getString(R.string.setting_versioninfo_dialog_message_latest, versionApp))
                            .setPositiveButton(R.string.option_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // DO NOTHING
                                }
                            });
                }
            }

            return builder.create();
        }

    }

    /**
     * behind統計.
     */
    public final View.OnClickListener analyticsClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            startActivity(new Intent(getActivity(), SettingsAnalyticsActivity.class));
        }
    };

    /**
     * behind統計詳細.
     */
    public final View.OnClickListener analyticsDetailClickListener = (new View.OnClickListener()
    {
        public void onClick(View view)
        {
            startActivity(new Intent(getActivity(), SettingsAnalyticsDetailActivity.class));
        }
    });

    /**
     * 成果物インセンティブ.
     */
    public final View.OnClickListener incentiveClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), SettingsAnalyticsIncentiveActivity.class);
            // analyticsSummary is set only after a successful summary load; until then a tap does
            // nothing.
            if (analyticsSummary == null) {
                return;
            }
            // The extra key comes from a string resource, so the incentive activity has to read
            // the extra under that same resource string.
            intent.putExtra(getString(R.string.analytics_intent_incentive_expected_value), analyticsSummary.getExpectedIncentive());
            startActivity(intent);
        }
    };

    /**
     * Receives the summary load result. It computes every display value first, then posts only the
     * view changes to the UI thread through the host activity.
     */
    public class AnalyticsSummaryListener implements AnalyticsSummaryLoadTask.OnAnalyticsSummaryLoadListener {

        @Override
        public void onAnalyticsSummaryLoad(AnalyticsSummaryGetResponse response) {
            // Cleared before anything else, so a later onStart can start a new load even when this
            // response is empty.
            loadTask = null;

            // The rows are filled only for a non-null response with hasWorksMission true. In every
            // other case both analytics containers are hidden.
            if (response != null && response.hasWorksMission()) {
                analyticsSummary = response.getResult();
                final String userName = analyticsSummary.getUserNick();
                final String profileImageUrl = analyticsSummary.getProfileImageUrl();

                // The icon loads only when a URL is present. The URL and the loader are set on the
                // view before loadImage is called with false.
                if (null != profileImageUrl) {
                    final RetryImageLoader imageLoader = App.getDataRequester();
                    profileIcon.imageUrl = profileImageUrl;
                    profileIcon.imageLoader = imageLoader;
                    profileIcon.loadImage(false);
                }

                final String dateSuffix = getActivity().getString(R.string.appsettings_analytics_datetext_suffix);
                final String totalValue = analyticsSummary.getTotalCountUpdated();
                final String totalCount = analyticsSummary.getTotalCount();
                final String incentiveValue = analyticsSummary.getExpectedIncentive();
                final String incentiveDateSrc = analyticsSummary.getExpectedIncentiveUpated();
                // Both date patterns come from string resources, and the incentive date is
                // converted from the input pattern to the output pattern.
                final SimpleDateFormat sdfInput = new SimpleDateFormat(getString(R.string.analytics_incentive_updated_input_format));
                final SimpleDateFormat sdfOutput = new SimpleDateFormat(getString(R.string.analytics_incentive_updated_output_format));
                Date incentiveResultDate = null;
                try {
                    incentiveResultDate = sdfInput.parse(incentiveDateSrc);
                } catch (ParseException e) {
                    e.toString();
                }
                // If parsing fails, the raw source string is shown unchanged, and dateSuffix is
                // still appended to it on the UI thread.
                final String incentiveDate = incentiveResultDate != null ? sdfOutput.format(incentiveResultDate) : incentiveDateSrc;

                final Long workCount = analyticsSummary.getMissionCount();
                // The mission count is formatted with a DecimalFormat pattern taken from
                // resources.
                final String workCountStr = new DecimalFormat(getString(R.string.analytics_works_count_format)).format(workCount);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        analyticsGroup.setVisibility(View.VISIBLE);
                        analyticsLayout.setVisibility(View.VISIBLE);
                        analyticsUsername.setText(userName);

                        analyticsWelsalioCount.setText(workCountStr);

                        analyticsTotalValue.setText(totalCount);
                        // The total value line shows getTotalCount, while the date line shows
                        // getTotalCountUpdated followed by the suffix.
                        analyticsTotalDate.setText(totalValue + dateSuffix);
                        analyticsIncentiveValue.setText(incentiveValue);
                        analyticsIncentiveDate.setText(incentiveDate + dateSuffix);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        analyticsGroup.setVisibility(View.GONE);
                        analyticsLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    public final View.OnClickListener licenseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            startActivity(new Intent(getActivity(), SettingsLicenseActivity.class));
        }
    };
}
