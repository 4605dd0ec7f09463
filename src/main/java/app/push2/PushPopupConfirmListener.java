/*
 * Click handler for the popup's positive button, forwarding to the fragment listener's onPositive
 * and ignoring clicks while no listener is attached.
 */
package app.push2;

import android.view.View;

public class PushPopupConfirmListener implements View.OnClickListener {

    public final PushPopupFragment fragment;

    public PushPopupConfirmListener(final PushPopupFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(final View v) {
        if(fragment.listener != null) {
            fragment.listener.onPositive(fragment);
        }
    }
}
