/*
 * Drives the notice screen of one activity by walking the shared NoticeManager list one notice at
 * a time. showNextNotice picks the first notice whose open/close window includes now, stores it in
 * currentNotice and shows it either as a full-screen HTML view or as a dialog. NoticeClickListener
 * and its subclasses, DoNotShowListener, NoticeCancelListener and closeNoticeView mark the notice
 * checked, remove it and call showNextNotice again, so notices chain until none qualifies and the
 * activity finishes. Force-update, terminate, show-contents and maintenance cancel instead send
 * the task to the back and leave the notice in the list.
 */
package app.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import util.StringUtils;
import line.notice.LineNotice;
import line.notice.LineNoticeConfig;
import line.notice.NoticeStatusListener;
import lan.notice.model.NoticeTypeRegistry;
import app.net.Logger;
import notice.manager.NoticeManager;
import app.notification.model.Notification;
import app.notification.model.NotificationType;
import notice.filter.NoticeRules;
import notice.ui.HtmlNoticeView;
import notice.ui.NoticeAlertDialogBuilder;
import notice.ui.NoticeDialogBuilder;
import notice.ui.NoticeView;
import app.notice2.NoticeStrings;
import app.bookmark.util.LanLinkUtil;

import java.util.List;

/**
 * 공지 화면이 보여지는 Activity에서 공지 화면 표시를 담당 하기 위한 클래스.
 */
public class NoticeController {

    public static Logger logger = new Logger("LAN-Activity");

    /**
     * Activity whose dialogs, content view, finish and moveTaskToBack this controller drives.
     */
    public Activity activity;

    /**
     * Set by showNextNotice before anything is shown; removeCurrentNotice and closeNoticeView read
     * it, so they need a notice to have been shown first.
     */
    public Notification currentNotice = null;
    public Dialog currentDialog = null;
    /**
     * Non-null only while an HTML notice occupies the screen; onBackKey uses it to choose between
     * closing that view and sending the task back.
     */
    public NoticeView currentView = null;

    public NoticeController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gate for pollUpdateNotices; it starts false, so polling from the update and maintenance
     * dialogs is skipped until something sets it.
     */
    public boolean showingResumed = false;

    public RelativeLayout rootLayout = null;

    /**
     * Back closes an open HTML notice and moves on to the next one; otherwise the task goes to the
     * back, as cancelling the maintenance dialog does.
     */
    public final void onBackKey() {
        if (currentView != null) {
            closeNoticeView();
        } else {
            moveToBack(this);
        }
    }

    /**
     * Marks the HTML notice checked with its own repeat flag, drops it from the list, hides and
     * empties the view and clears currentView so the next back press moves the task back.
     * showNextNotice runs even when no view was open, which finishes the activity if nothing is
     * left.
     */
    public final synchronized void closeNoticeView() {
        if (currentView != null) {
            NoticeRules.markNoticeChecked(currentNotice.notificationId, currentNotice.repeat);
            NoticeManager.getNotices().remove(currentNotice);
            currentView.setVisibility(View.GONE);
            currentView.removeAllViews();
            currentView = null;
        }
        showNextNotice();
    }

    /**
     * Unlike closeNoticeView this neither hides anything nor advances; a null currentNotice makes
     * the first line throw.
     */
    public final synchronized void removeCurrentNotice() {
        NoticeRules.markNoticeChecked(currentNotice.notificationId, currentNotice.repeat);
        NoticeManager.getNotices().remove(currentNotice);
    }

    /**
     * Static and given the controller so inner listeners can pass NoticeController.this;
     * moveTaskToBack(true) moves the task even when this activity is not its root.
     */
    public static void moveToBack(NoticeController controller) {
        controller.activity.moveTaskToBack(true);
        LineNoticeConfig.getAppLinkListener();
    }

    public final void finishActivity() {
        LineNoticeConfig.getAppLinkListener();
        activity.finish();
    }

    /**
     * Synchronized with closeNoticeView so picking and displaying the next notice does not
     * interleave between threads.
     */
    public final synchronized void showNextNotice() {
        List<Notification> arrayList = NoticeManager.getNotices();
        // A null or empty list ends the notice screen by finishing the activity.
        if (arrayList == null || arrayList.isEmpty()) {
            finishActivity();
            return;
        }

        Notification to = null;
        // Picks the first notice in list order that is inside its open/close window; notices
        // outside it are skipped but stay in the list, so with [expired A, live B] B is shown and
        // A remains.
        for (Notification notification : arrayList) {
            if (NoticeRules.isWithinTimeRange(notification.openTime, notification.closeTime, NoticeRules.RuleType.BETWEEN_OPEN_CLOSE)) {
                to = notification;
                break;
            }
        }

        // A non-empty list with nothing currently in its window still finishes the activity.
        if (to == null) {
            finishActivity();
            return;
        }

        logger.debug("show notice id:" + to.notificationId + " type:" + to.getType() + " title:" + to.title);
        currentNotice = to;

        NotificationType type = to.getType();
        // Only page notices get the HTML view; every other type, including maintenance and
        // unrecognised ones, goes to showPopupNotice, which decides per type.
        switch (type) {
            case system:
                showPopupNotice(to);
                break;
            case page:
                showHtmlNotice(to);
                break;
            case forceupdate:
            case update:
                showPopupNotice(to);
                break;
            default:
                showPopupNotice(to);
                break;
        }
    }

    /**
     * Starts the same POLLING NotificationTask that the loop thread posts, but only while
     * showingResumed is true.
     */
    public final void pollUpdateNotices() {
        logger.debug("updateNotifications mIsShowingResumed " + showingResumed);
        if (!showingResumed) {
            return;
        }

        NoticeScheduler.PollRequestType requestType = NoticeScheduler.PollRequestType.POLLING;
        NoticeTypeRegistry noticeTypeRegistry = new NoticeTypeRegistry();
        new NotificationTask(requestType, true, noticeTypeRegistry, null).executeParallel();
    }

    /**
     * Builds a dialog matching the notice type and its format code, then shows it; a type without
     * a dialog is dropped and the next notice is tried.
     */
    public final void showPopupNotice(final Notification notice) {
        final Dialog dialog;

        NotificationType type = notice.getType();
        switch (type) {
            case system:
                NoticeDialogBuilder dialogBuilder = createDialogBuilder();
                dialogBuilder.setTitle(notice.title);
                dialogBuilder.setMessage(notice.body);
                dialogBuilder.setCancelable(true);
                // Format 2 gives link and close, 3 gives later and do-not-show, 4 gives link,
                // later and do-not-show, and any other value a single OK; in every case the notice
                // leaves the list once a button is pressed.
                if (notice.format == 2) {
                    dialogBuilder.setPositiveButton(NoticeStrings.getString("go_link"), new NormalLinkListener(notice));
                    dialogBuilder.setNegativeButton(NoticeStrings.getString("close"), new NoticeClickListener(notice));
                } else if (notice.format == 3) {
                    dialogBuilder.setPositiveButton(NoticeStrings.getString("later"), new NoticeClickListener(notice));
                    dialogBuilder.setNegativeButton(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
                } else if (notice.format == 4) {
                    dialogBuilder.setPositiveButton(NoticeStrings.getString("go_link"), new NormalLinkListener(notice));
                    dialogBuilder.setNeutralButton(NoticeStrings.getString("later"), new NoticeClickListener(notice));
                    dialogBuilder.setNegativeButton(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
                } else {
                    dialogBuilder.setPositiveButton(NoticeStrings.getString("ok"), new NoticeClickListener(notice));
                }
                // Back-key cancel is handled like close: mark checked, remove, move on.
                dialogBuilder.setOnCancelListener(new NoticeCancelListener(notice));
                dialog = dialogBuilder.createDialog();
                break;
            case forceupdate:
                dialog = createUpdateDialog(notice);
                break;
            case update:
                // Update notices trigger a poll before their dialog is built; force-update notices
                // do not.
                pollUpdateNotices();
                dialog = createUpdateDialog(notice);
                break;
            // Maintenance has no button that moves on to other notices except the white-listed
            // neutral one; terminate and cancel send the task back with the notice still listed,
            // so it can reappear.
            case maintenance:
                pollUpdateNotices();

                dialogBuilder = createDialogBuilder();
                dialogBuilder.setTitle(notice.title);
                dialogBuilder.setMessage(notice.body);
                dialogBuilder.setCancelable(true);
                if (notice.format == 2) {
                    // Show-contents is offered only for format 2.
                    dialogBuilder.setPositiveButton(NoticeStrings.getString("show_contents"), new ShowContentsListener(notice));
                }
                dialogBuilder.setNegativeButton(NoticeStrings.getString("terminate"), new TerminateListener());

                if (NoticeRules.isWhiteListed(notice)) {
                    dialogBuilder.setNeutralButton("WhiteListUser", new NoticeClickListener(notice));
                }

                dialogBuilder.setOnCancelListener(new SendToBackCancelListener());
                dialog = dialogBuilder.createDialog();
                break;
            default:
                // An unknown type leaves dialog null, so the block below removes the notice
                // without marking it checked.
                logger.debug("showPopupNotice unknown type " + type.name());
                dialog = null;
        }

        if (dialog == null) {
            // Removing before recursing stops showNextNotice from picking the same notice again.
            NoticeManager.getNotices().remove(notice);
            showNextNotice();
            return;
        }

        // Touching outside never dismisses; only buttons or, when cancelable, the back key do.
        dialog.setCanceledOnTouchOutside(false);
        currentDialog = dialog;
        // show() can throw when the activity window is no longer valid; the failure is only logged
        // and the notice stays in the list.
        try {
            dialog.show();
        } catch (Exception e) {
            logger.warn("showPopupNotice e:" + e);
        }
    }

    /**
     * Force-update dialogs are not cancelable and have a single update button, so no cancel
     * listener is attached; normal updates are cancelable, with format 2 adding later and
     * do-not-show and any other format a close button.
     */
    public final Dialog createUpdateDialog(final Notification notice) {
        NoticeDialogBuilder dialogBuilder = createDialogBuilder();
        dialogBuilder.setTitle(notice.title);
        dialogBuilder.setMessage(notice.body);

        if (notice.getType() == NotificationType.forceupdate) {
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(NoticeStrings.getString("update"), new ForceUpdateListener(notice));
        } else {
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(NoticeStrings.getString("update"), new UpdateLinkListener(notice));
            if (notice.format == 2) {
                dialogBuilder.setNeutralButton(NoticeStrings.getString("later"), new NoticeClickListener(notice));
                dialogBuilder.setNegativeButton(NoticeStrings.getString("do_not_show"), new DoNotShowListener(notice));
            } else {
                dialogBuilder.setNegativeButton(NoticeStrings.getString("close"), new NoticeClickListener(notice));
            }
            dialogBuilder.setOnCancelListener(new NoticeCancelListener(notice));
        }
        return dialogBuilder.createDialog();
    }

    public final NoticeDialogBuilder createDialogBuilder() {
        return new NoticeAlertDialogBuilder(activity);
    }

    /**
     * super.onClick dismisses, marks checked, removes the notice and shows the next one before the
     * link is handled; the URL is tried as an HTTP link, then as a LAN link, and otherwise handed
     * to the notice listener.
     */
    public class NormalLinkListener extends NoticeClickListener {

        public NormalLinkListener(Notification noticeSet) {
            super(noticeSet);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            String linkUrl = notice.linkUrl;
            logger.debug("NormalLinkButton url -> " + linkUrl);
            // An empty URL still advances to the next notice because the base click already ran.
            if (StringUtils.isNullOrEmpty(linkUrl)) {
                return;
            }
            if (LanLinkUtil.openHttpLink(activity, linkUrl)) {
                return;
            }
            if (LanLinkUtil.handleLanLink(activity, linkUrl)) {
                return;
            }
            LanLinkUtil.notifyNoticeListener(linkUrl);
        }
    }

    /**
     * Advances like its base, then tries the market link and falls back to opening linkUrl in a
     * browser.
     */
    public class UpdateLinkListener extends NoticeClickListener {
        public UpdateLinkListener(Notification noticeSet) {
            super(noticeSet);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketAppLink;
            logger.debug("UpdateLinkButtonClickListener linkUrl:" + linkUrl + " marketUrl:" + marketUrl);
            if (LanLinkUtil.openMarket(activity, marketUrl)) {
                return;
            }

            LanLinkUtil.sendToBrowser(activity, linkUrl);
        }
    }

    /**
     * Does not remove or mark the notice, so it stays in the list; after the market or browser
     * attempt the task always goes to the back.
     */
    public class ForceUpdateListener implements DialogInterface.OnClickListener {
        public Notification notice;

        public ForceUpdateListener(Notification notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            String linkUrl = notice.linkUrl;
            String marketUrl = notice.marketAppLink;
            logger.debug("ForceUpdateLinkButtonListener linkUrl:" + linkUrl + " market:" + marketUrl);
            if (LanLinkUtil.openMarket(activity, marketUrl)) {
                moveToBack(NoticeController.this);
                return;
            }

            // With no link URL the market URL is given to the browser instead.
            if (StringUtils.isNullOrEmpty(linkUrl)) {
                linkUrl = marketUrl;
            }
            LanLinkUtil.sendToBrowser(activity, linkUrl);
            moveToBack(NoticeController.this);
        }
    }

    public class TerminateListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            moveToBack(NoticeController.this);
        }
    }

    /**
     * Opens linkUrl in a browser and sends the task back, leaving the notice listed.
     */
    public class ShowContentsListener implements DialogInterface.OnClickListener {
        public Notification notice;

        public ShowContentsListener(Notification notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            LanLinkUtil.sendToBrowser(activity, notice.linkUrl);
            moveToBack(NoticeController.this);
        }
    }

    /**
     * Same steps as NoticeClickListener without dismiss, since the dialog is already cancelling.
     */
    public class NoticeCancelListener implements DialogInterface.OnCancelListener {
        public Notification notice;

        public NoticeCancelListener(Notification notice) {
            this.notice = notice;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            NoticeRules.markNoticeChecked(notice.notificationId, notice.repeat);
            NoticeManager.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Marks checked with repeat forced to false rather than the notice's own flag.
     */
    public class DoNotShowListener implements DialogInterface.OnClickListener {
        public Notification notice;

        public DoNotShowListener(Notification notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            NoticeRules.markNoticeChecked(notice.notificationId, false);
            NoticeManager.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Base handler for plain buttons: dismiss, mark checked with notice.repeat, remove, then show
     * the next notice.
     */
    public class NoticeClickListener implements
            DialogInterface.OnClickListener {
        public Notification notice;

        public NoticeClickListener(Notification notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            NoticeRules.markNoticeChecked(notice.notificationId, notice.repeat);
            NoticeManager.getNotices().remove(notice);
            showNextNotice();
        }
    }

    /**
     * Cancelling a maintenance dialog moves the task back without touching the list.
     */
    public class SendToBackCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            moveToBack(NoticeController.this);
        }
    }

    public final void showHtmlNotice(final Notification notice) {
        //기존 화면을 지워야함
        if (currentView != null) {
            currentView.removeAllViews();
        }
        // The notice id as text keys the popup listener and the show log.
        String linkUrl = String.valueOf(notice.notificationId);

        // A fresh view is built for every HTML notice; setContentView below replaces whatever the
        // activity showed.
        currentView = new HtmlNoticeView(activity);
        ((HtmlNoticeView) currentView).setId(notice.notificationId);
        ((HtmlNoticeView) currentView).setType(notice.getType());
        currentView.setEventListener(new PopupListener(this, linkUrl) {
            public boolean enabled = false;
            @Override
            public void onWebViewInitialized() {}

            public void onDownloadComplete() {
            }

            @Override
            public void onPageStarted() {}

            @Override
            public void onPageFinished() {}

            @Override
            public void onButtonClick(int id) {}

            @Override
            public void onClose() {}

            @Override
            public boolean checkShouldOverrideUrlLoading(String url) {
                // Returns this listener's own flag, which starts false.
                return enabled;
            }

            @Override
            public void onStamp(final int btnId, final int pkgId, final int sticId, final String text) {}
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.setContentView(currentView, params);

        HtmlNoticeView htmlNoticeView = (HtmlNoticeView) currentView;
        htmlNoticeView.setVisibility(View.VISIBLE);
        // The URL is loaded only after the view is attached and made visible.
        htmlNoticeView.webView.loadUrl(notice.contentUrl);

        // The show log is sent only when LineNoticeConfig is enabled; the status listener is
        // notified whenever one is set.
        if (LineNoticeConfig.enabled) {
            LineNotice.sendLog(linkUrl, "showNotice", null);
        }
        NoticeStatusListener configNoticeListener = LineNoticeConfig.noticeListener;
        if(configNoticeListener!= null){
            configNoticeListener.onNotice(notice.notificationId,notice.getType());
        }
    }
}
