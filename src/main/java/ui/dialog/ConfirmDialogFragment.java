/*
 * Shows a confirmation dialog with a custom layout: a title, a description and two clickable text
 * views whose texts come from arguments read in onCreate. Clicks on the two views and cancellation
 * go to a Listener, which onAttach takes from the host activity and onDetach clears.
 * onCreateDialog removes the title bar and background and keeps outside touches from cancelling.
 * onActivityCreated then sizes the window.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class ConfirmDialogFragment extends DialogFragment {

    public interface Listener {
        public void onPositive();

        public void onNegative();
    }

    public String title;

    public String description;

    public String positiveText;

    public String negativeText;

    /**
     * Read directly by PositiveClickListener and NegativeClickListener. It stays null unless the
     * host activity implements Listener.
     */
    public Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreate has already run at this point, so the text fields hold the argument values. A
        // missing argument yields null, which shows as empty text.
        View view = inflater.inflate(R.layout.welsalio_dialog_fragment, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(title);

        ((TextView) view.findViewById(R.id.description)).setText(description);

        TextView positiveTextView = (TextView) view.findViewById(R.id.positive);
        positiveTextView.setText(positiveText);
        positiveTextView.setOnClickListener(new PositiveClickListener(this));

        TextView negativeTextView = (TextView) view.findViewById(R.id.negative);
        negativeTextView.setText(negativeText);
        negativeTextView.setOnClickListener(new NegativeClickListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        // Width comes from a dimension resource. Height ends as WRAP_CONTENT.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.welsalio_dialog_width);
        lp.height = getResources().getDimensionPixelSize(R.dimen.welsalio_dialog_height);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Listener) {
            this.listener = (Listener) activity;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancellation, for example with the back key, is reported as a negative answer.
        listener.onNegative();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires arguments to be set. Keys use the "arg." prefix, unlike ChoiceDialogFragment.
        Bundle arguments = getArguments();

        this.title = arguments.getString("arg.title");
        this.description = arguments.getString("arg.description");
        this.positiveText = arguments.getString("arg.positive");
        this.negativeText = arguments.getString("arg.negative");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Touches outside the window no longer trigger onCancel.
        dialog.setCanceledOnTouchOutside(false);

        // A window feature must be requested before content is set. This runs before the
        // fragment's view is placed into the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent window lets the layout's own background form the visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );

        return dialog;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        listener = null;

    }
}
