/*
 * Shows a spinner progress dialog whose title, message and cancelable flag are stored in
 * arguments. For title and message, a string stored under its key wins. Otherwise the string
 * resource id is used, and if that is absent too the value is null. setCancelable writes the flag
 * back into arguments, so a recreated dialog reads the same value.
 */
package ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * プログレス。
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    /**
     * Yields keys such as "ProgressDialogFragment.param.title".
     */
    public static final String PARAM_PREFIX = TAG + ".param" + ".";

    public static final String KEY_TITLE = PARAM_PREFIX + "title";

    public static final String KEY_MESSAGE = PARAM_PREFIX + "message";

    public static final String KEY_CANCELABLE = PARAM_PREFIX + "cancelable";

    /**
     * Same prefix as PARAM_PREFIX, written out in full.
     */
    public static final String KEY_TITLE_RES_ID = TAG + ".param" + ".titleResId";

    public static final String KEY_MESSAGE_RES_ID = TAG + ".param" + ".messageResId";

    public static ProgressDialogFragment newInstance(final String message) {
        final ProgressDialogFragment object = new ProgressDialogFragment();

        final Bundle arguments = new Bundle();
        // Storing a null title still makes containsKey true, so the resource-id branch is skipped
        // and no title is shown.
        arguments.putString(KEY_TITLE, null);
        arguments.putString(KEY_MESSAGE, message);
        arguments.putBoolean(KEY_CANCELABLE, false);
        object.setArguments(arguments);

        return object;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        final String title;
        if (arguments.containsKey(KEY_TITLE)) {
            title = arguments.getString(KEY_TITLE);
        } else {
            final int titleResId = arguments.getInt(KEY_TITLE_RES_ID);
            // A resource id of 0, which is also what getInt returns for an absent key, means no
            // title.
            title = titleResId != 0 ? getResources().getString(titleResId) : null;
        }

        final String message;
        if (arguments.containsKey(KEY_MESSAGE)) {
            message = arguments.getString(KEY_MESSAGE);
        } else {
            final int messageResId = arguments.getInt(KEY_MESSAGE_RES_ID);
            message = messageResId != 0 ? getResources().getString(messageResId) : null;
        }

        // An absent flag reads as false, so the dialog is not cancelable.
        final boolean cancelable = getArguments().getBoolean(KEY_CANCELABLE);
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Arguments must already be set when this is called, or the call throws
        // NullPointerException.
        getArguments().putBoolean(KEY_CANCELABLE, cancelable);
    }
}
