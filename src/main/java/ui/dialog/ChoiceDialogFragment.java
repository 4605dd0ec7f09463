/*
 * Builds an AlertDialog from optional argument keys (title, message, icon resource, up to three
 * buttons) and reports button clicks and cancellation to a Callback. onAttach picks that callback
 * from the target fragment, then the parent fragment, then the activity, and fails if none of them
 * implements it. onDetach clears it again. onDestroyView keeps the dialog from being dismissed
 * with the view when this fragment or any of its ancestors retains its instance.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * 選択ダイアログ。
 */
public class ChoiceDialogFragment extends DialogFragment {

    /**
     * コールバック I/F。
     */
    public interface Callback {
        void onDialogClick(ChoiceDialogFragment fragment, int resultCode);

        void onDialogCancel(ChoiceDialogFragment fragment);
    }

    public Callback callback;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Order sets priority: a target fragment wins over a parent fragment, which wins over the
        // activity.
        if (getTargetFragment() instanceof Callback) {
            callback = (Callback) getTargetFragment();
        } else if (getParentFragment() instanceof Callback) {
            callback = (Callback) getParentFragment();
        } else if (getActivity() instanceof Callback) {
            callback = (Callback) getActivity();
        } else {
            // The error names the first non-null of target fragment, parent fragment and host
            // activity.
            final String className;
            if (getTargetFragment() != null) {
                className = getTargetFragment().getClass().getName();
            } else if (getParentFragment() != null) {
                className = getParentFragment().getClass().getName();
            } else {
                className = activity.getClass().getName();
            }
            throw new RuntimeException(className + " must implements " + Callback.class.getName());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Relies on onAttach having set callback. Cancel is reported separately from button
        // clicks.
        callback.onDialogCancel(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set, or this throws NullPointerException. Each absent key leaves that
        // part of the dialog unset, so a bundle with no button keys gives a dialog without
        // buttons.
        final Bundle args = getArguments();

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the platform button constant, e.g. DialogInterface.BUTTON_POSITIVE
                // (-1), BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3), and is passed on unchanged as
                // resultCode.
                callback.onDialogClick(ChoiceDialogFragment.this, which);
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (args.containsKey("title")) {
            builder.setTitle(args.getCharSequence("title"));
        }
        if (args.containsKey("message")) {
            builder.setMessage(args.getCharSequence("message"));
        }
        if (args.containsKey("iconId")) {
            // iconId is read as a drawable resource id.
            builder.setIcon(args.getInt("iconId"));
        }
        if (args.containsKey("positiveButton")) {
            builder.setPositiveButton(args.getCharSequence("positiveButton"), listener);
        }
        if (args.containsKey("negativeButton")) {
            builder.setNegativeButton(args.getCharSequence("negativeButton"), listener);
        }
        if (args.containsKey("neutralButton")) {
            builder.setNeutralButton(args.getCharSequence("neutralButton"), listener);
        }

        final Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Walks this fragment and then each parent until one retains its instance.
        Fragment parent = this;
        boolean retainInstance = false;
        while (parent != null) {
            if (parent.getRetainInstance()) {
                retainInstance = true;
                break;
            }
            parent = parent.getParentFragment();
        }
        if (getDialog() != null && retainInstance) {
            // For a retained fragment, clearing the dismiss message stops the dialog's dismissal
            // during view teardown from dismissing the fragment itself, so the dialog can come
            // back after recreation.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
