/*
 * Hosts the notice screens: onCreate creates a NoticeController with this activity, and the later
 * callbacks hand work to it while keeping static flags in NoticeStatus and NoticeScheduler in step
 * with the activity's life. onResume asks NoticeManager for pending notices and either shows the
 * next one or finishes. onPause clears the visible flag and dismisses any open dialog. onDestroy
 * drops the controller's view references and resets NoticeScheduler.started. The back key goes to
 * the controller instead of the default handling.
 */
package jp.quatenex.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.notice.NoticeConfig;
import app.notice.NoticeController;
import app.notice.NoticeScheduler;
import lib.common.notice.base.core.notification.NoticeStatus;
import notice.manager.NoticeManager;
import app.notification.model.Notification;

import java.util.List;

public class NoticeNotificationActivity extends Activity {
	
	/**
	 * Set in onCreate; every later callback dereferences it, so they rely on onCreate having run
	 * first.
	 */
	public NoticeController controller = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.controller = new NoticeController(this);
		NoticeController.logger.debug("NoticeNotificationActivity onCreate");
		// These static fields are visible outside this activity; onDestroy sets currentActivity
		// back to null.
		NoticeStatus.visible = true;
		NoticeStatus.currentActivity = controller.activity;
		// -1 leaves the orientation unchanged
		if (NoticeConfig.displayType != -1) {
			controller.activity.setRequestedOrientation(NoticeConfig.displayType);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		NoticeController.logger.debug("NoticeNotificationActivity onDestroy");
		NoticeStatus.currentActivity = null;
		// Lets a later poll open the notice screen again.
		NoticeScheduler.started = false;
		RelativeLayout rootLayout = controller.rootLayout;
		// Views are detached before the reference is dropped, so the layout does not keep holding
		// them.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
		}
		controller.rootLayout = null;
		controller.currentDialog = null;
		controller.currentView = null;
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		boolean eventFlag;
		// For the back key the event is reported as handled, so the superclass key handling is
		// skipped; other keys fall through to it.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			eventFlag = false;
		} else {
			controller.onBackKey();
			eventFlag = true;
		}
		if (eventFlag) {
			return true;
		}
		
		return super.onKeyDown(keyCode, msg);

	}

	@Override
	public void onPause() {
		super.onPause();

		NoticeController.logger.debug("NoticeNotificationActivity onPause");
		NoticeStatus.visible = false;
		// showingResumed is cleared here and set again in onResume only when the activity comes back
		// from being hidden.
		controller.showingResumed = false;
		Dialog dialog = controller.currentDialog;
		// Dismissing is only tried on a dialog that is still showing.
		if (dialog != null && dialog.isShowing()) {
			controller.currentDialog.dismiss();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

		NoticeController.logger.debug("NoticeNotificationActivity onResume");
		// visible is false here only when onPause ran before, because onCreate sets it true; a
		// first resume leaves showingResumed untouched, and a resume after a pause sets it true.
		if (!NoticeStatus.visible) {
			NoticeStatus.visible = true;
			controller.showingResumed = true;
		}
		List<Notification> noticeList = NoticeManager.getNotices();
		// A null or empty list ends the activity through the controller.
		if (noticeList != null && !noticeList.isEmpty()) {
			NoticeController.logger.debug("onResume noticeList cnt:" + noticeList.size());
			controller.showNextNotice();
		} else {
			controller.finishActivity();
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
