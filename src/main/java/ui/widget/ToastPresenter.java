/*
 * Shows toast messages through one reused Toast. The first call creates it; later calls change its
 * text and duration and show it again.
 */
package ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastPresenter {

    public Context context;
    public Toast toast;

    public ToastPresenter(final Context context) { this.context = context; }

    public void showResource(int resId) {
        int toastDuration = Toast.LENGTH_SHORT;
        // Resource ids are resolved through the stored context, and showResource always uses the
        // short duration.
        showText(context.getString(resId), toastDuration);
    }

    public void showResourceFor(int resId, int duration) {
        showText(context.getString(resId), duration);
    }

    public void showText(final CharSequence text, final int duration) {

        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }

        toast.show();
    }

}
