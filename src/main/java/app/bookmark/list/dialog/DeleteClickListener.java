/*
 * Shows a confirmation dialog when the bookmark list's delete button is clicked. Each click logs
 * an analytics event, then builds a ChoiceDialogFragment with a title, a message and OK and cancel
 * labels from resources, and shows it in the owning fragment's child fragment manager under this
 * class's simple name.
 */
package app.bookmark.list.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ui.dialog.ChoiceDialogFragment;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

/**
 * ブックマーク一覧の削除ボタンのリスナー
 */
public class DeleteClickListener implements View.OnClickListener {

    /**
     * The dialog is added under this tag, so it can be looked up again with findFragmentByTag in
     * the child fragment manager.
     */
    public static final String TAG = DeleteClickListener.class.getSimpleName();

    public BookmarkListFragment fragment;

    /**
     * コンストラクタ
     *
     * @param fragment BookmarkListFragment
     */
    public DeleteClickListener(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        App.sendAnalyticsEvent(GoogleAnalyticsData.GA_EVENT_BOOKMARKLIST_DELETE_CLICK);

        final FragmentManager childFragMan = fragment.getChildFragmentManager();
        final FragmentTransaction transaction = childFragMan.beginTransaction();

        // getActivity() returns null while the fragment is detached, and the getText calls below
        // would then throw NullPointerException, so this must run while the fragment is attached.
        final Context context = fragment.getActivity();
        final Bundle args = new Bundle();
        // The texts go in under the keys title, message, positiveButton and negativeButton.
        args.putCharSequence("title", context.getText(R.string.bookmark_list_request_deletion_confirm_title));
        args.putCharSequence("message", context.getText(R.string.bookmark_list_request_deletion_confirm_message));
        args.putCharSequence("positiveButton", context.getText(android.R.string.ok));
        args.putCharSequence("negativeButton", context.getText(R.string.tags_dialog_edit_cancel));

        final ChoiceDialogFragment dialogFrag = new ChoiceDialogFragment();
        dialogFrag.setArguments(args);
        // No "cancelable" key is ever put into args, so this always passes true and the dialog can
        // be dismissed with the back button.
        dialogFrag.setCancelable(args.getBoolean("cancelable", true));
        // show(transaction, tag) adds the dialog and commits the transaction itself, so no
        // separate commit is needed.
        dialogFrag.show(transaction, TAG);
    }
}
