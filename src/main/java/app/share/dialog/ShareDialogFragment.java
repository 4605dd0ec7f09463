/*
 * Shows a share menu of eight icon items for a title, body and link passed in as arguments, and
 * hands item selections to a ShareMenuHandler. When attached, it finds a Listener in its target
 * fragment, parent fragment or activity, in that order, and fails if none implements it. The
 * Listener is told when the dialog is shown on start and when it is hidden on stop and on dismiss,
 * so it can receive the hidden call more than once per showing. An optional fallbackListener is
 * called by the handler after its own action.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.bookmark.util.BookmarkUtils;
import ui.dialog.ChoiceDialogFragment;
import ui.dialog.menu.IconItem;
import ui.dialog.menu.IconsMenuDialogFragment;

import jp.quatenex.welsalio.android.viewer.R;

public class ShareDialogFragment extends IconsMenuDialogFragment implements ChoiceDialogFragment.Callback {

    public static final String ARG_TITLE = "title";

    public static final String ARG_BODY = "body";

    public static final String ARG_LINK = "link";

    public static final String TAG = ShareDialogFragment.class.getSimpleName();

    public static final String MESSAGE_TAG = TAG + ".message";

    /**
     * The three strings travel in the arguments Bundle, which ShareMenuHandler reads back when an
     * item is selected.
     */
    public static ShareDialogFragment newInstance(String title, String body, String link) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BODY, body);
        args.putString(ARG_LINK, link);
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IconsMenuDialogFragment.OnIconSelectedListener old = this.fallbackListener;
        fallbackListener = old;
        // The handler is installed before super.onCreateView builds the view, so the menu is
        // created with this handler as its listener.
        listener = new ShareMenuHandler(this);

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final Bundle args = getArguments();
        // hasLink is the negation of BookmarkUtils.isNullOrEmpty applied to the link argument, or
        // to null when the key is absent; it is passed to the items that use the link.
        boolean hasLink = !BookmarkUtils.isNullOrEmpty(args.containsKey(ShareDialogFragment.ARG_LINK) ? args
                .getString(ShareDialogFragment.ARG_LINK) : null);

        final ArrayAdapter<IconItem> adapter = this.adapter;

        titleView.setText(R.string.share_dialog_fragment_titlebar_title_text);

        // Items are added in display order; each carries an ITEM_ID that ShareMenuHandler switches
        // on, so position and id are independent.
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_LINE, R.drawable.share_btn_01,
                R.string.share_dialog_fragment_menu_item_line_label));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_TWITTER, R.drawable.share_btn_02,
                R.string.share_dialog_fragment_menu_item_twitter_label));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_FACEBOOK, R.drawable.share_btn_03,
                R.string.share_dialog_fragment_menu_item_facebook_label, hasLink));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_HATENA, R.drawable.share_btn_04,
                R.string.share_dialog_fragment_menu_item_hatena_label, hasLink));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_OPEN_SYSTEM_BROWSER, R.drawable.share_btn_05,
                R.string.share_dialog_fragment_menu_item_browser_label, hasLink));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_URL, R.drawable.share_btn_06,
                R.string.share_dialog_fragment_menu_item_url_label, hasLink));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_MAIL, R.drawable.share_btn_07,
                R.string.share_dialog_fragment_menu_item_mail_label));
        adapter.add(new IconItem(context, ShareDialogFragment.ITEM_ID_OTHER, R.drawable.share_btn_08,
                R.string.share_dialog_fragment_menu_item_other_label, hasLink));

        return view;
    }
    
    /**
     * Ids identify actions, not positions: URL is 7 and MAIL is 6 although URL is listed before
     * MAIL. Changing a value requires the matching case in ShareMenuHandler.
     */
    static final int ITEM_ID_LINE = 1;
    static final int ITEM_ID_TWITTER = 2;
    static final int ITEM_ID_FACEBOOK = 3;
    static final int ITEM_ID_HATENA = 4;
    static final int ITEM_ID_OPEN_SYSTEM_BROWSER = 5;
    static final int ITEM_ID_URL = 7;
    static final int ITEM_ID_MAIL = 6;
    static final int ITEM_ID_OTHER = 8;

    public ShareDialogFragment() {
        super();
    }

    public Listener listener2;

    /**
     * Called by ShareMenuHandler after the selected action and the dismissal have run; it may stay
     * null.
     */
    public IconsMenuDialogFragment.OnIconSelectedListener fallbackListener;

    /**
     * Implemented by the fragment or activity that hosts this dialog; onAttach requires one.
     */
    public interface Listener {

        void onDialogShown(ShareDialogFragment dialog);

        void onDialogHidden(ShareDialogFragment dialog);
    }

    /**
     * Both callbacks do nothing; the message dialog shown when sharing to Facebook is not possible
     * needs no reply.
     */
    @Override
    public void onDialogClick(ChoiceDialogFragment dialog, int id) {
    }

    @Override
    public void onDialogCancel(ChoiceDialogFragment dialog) {
    }

    /**
     * @see ui.dialog.menu.IconsMenuDialogFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Resolution order is target fragment, then parent fragment, then activity; the first one
        // implementing Listener wins.
        if (getTargetFragment() instanceof Listener) {
            listener2 = (Listener) getTargetFragment();
        } else if (getParentFragment() instanceof Listener) {
            listener2 = (Listener) getParentFragment();
        } else if (getActivity() instanceof Listener) {
            listener2 = (Listener) getActivity();
        } else {
            activity.getClass().getName();
            String name = null;
            // The error names the first candidate that is set, in the same order as above, so the
            // message points at the host that should implement Listener.
            if (getTargetFragment() == null) {
                if (getParentFragment() == null) {
                    name = activity.getClass().getName();
                } else {
                    name = getParentFragment().getClass().getName();
                }
            } else {
                name = getTargetFragment().getClass().getName();
            }
            
            throw new RuntimeException(name + " must implements " + ShareDialogFragment.Listener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        // Cleared so the dialog holds no reference to its host after detaching; onDismiss checks
        // for null for this reason.
        listener2 = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener2 != null) {
            listener2.onDialogHidden(this);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // No null check: onAttach either sets listener2 or throws, and onStart runs after
        // onAttach.
        listener2.onDialogShown(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onDismiss reports the same event, so a dismissal followed by a stop reports the dialog
        // hidden twice.
        listener2.onDialogHidden(this);
    }
}
