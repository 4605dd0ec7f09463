/*
 * Dialog fragment that shows a push notification as a fixed-size popup with an optional image and
 * positive and negative buttons. onCreate reads its text and image from the arguments bundle,
 * onCreateView builds the view from those fields, and onActivityCreated then sizes the window.
 * Button clicks and cancellation are forwarded to a PushPopupListener taken from the host activity
 * in onAttach and dropped again in onDetach.
 */
package app.push2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

public class PushPopupFragment extends DialogFragment {

    public static final String TAG = PushPopupFragment.class.getSimpleName();

    public String title;
    public Bitmap image;
    public String imageUrl;

    /**
     * Set only when the host activity implements the interface; it is null otherwise and after
     * detach, which the click handlers check for.
     */
    public PushPopupListener listener;

    public interface PushPopupListener {
        void onPositive(PushPopupFragment fragment);
        void onNegative(PushPopupFragment fragment);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                                     final ViewGroup container,
                                     final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.push_popup_fragment, container, false);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        final ImageView imageView = (ImageView) v.findViewById(R.id.image);
        // The image appears only when imageUrl is non-empty, is not the literal text "null", and a
        // bitmap was passed; for example a bitmap with imageUrl "null" still hides both the image
        // and its corner view.
        final boolean useImage = (imageUrl != null && !"".equals(imageUrl) && !"null".equals(imageUrl));
        if (useImage && image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setVisibility(View.GONE);
            v.findViewById(R.id.image_corner).setVisibility(View.GONE);
        }

        v.findViewById(R.id.negative).setOnClickListener(new PushPopupCancelListener(this));
        v.findViewById(R.id.positive).setOnClickListener(new PushPopupConfirmListener(this));

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Dialog dlg = getDialog();
        // This runs after the dialog exists, so the width and height from dimension resources
        // become the window's size.
        final WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.push_popup_dialog_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.push_popup_dialog_height);
        dlg.getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PushPopupListener) {
            this.listener = (PushPopupListener) activity;
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Back-key cancellation is reported like the negative button; outside touches cannot
        // cancel because onCreateDialog disables that.
        listener.onNegative(PushPopupFragment.this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before the fragment is created, otherwise reading from
        // it throws.
        final Bundle args = getArguments();
        args.getString("arg.title");
        // the description is what the title view shows
        title = args.getString("arg.description");
        image = args.getParcelable("arg.image");
        imageUrl = args.getString("arg.imageUrl");
        args.getString("arg.url");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
