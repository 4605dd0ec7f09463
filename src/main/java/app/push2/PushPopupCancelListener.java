/*
 * Click handler for the popup's negative button: it forwards to the fragment listener's onNegative
 * and does nothing while no listener is attached.
 */
package app.push2;

import android.view.View;

public class PushPopupCancelListener implements View.OnClickListener {

    public final PushPopupFragment fragment;

    public PushPopupCancelListener(final PushPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        if(fragment.listener != null) {
            fragment.listener.onNegative(fragment);
        }
    }
}
