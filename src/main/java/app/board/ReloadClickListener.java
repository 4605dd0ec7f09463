/*
 * Retries the board page: a click reloads the helper's web view and hides the reload view that
 * load errors show.
 */
package app.board;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {

    public final BoardLayout webHelper;

    public ReloadClickListener(BoardLayout webHelper) {
        this.webHelper = webHelper;
    }

    @Override
    public void onClick(View v) {
        webHelper.webView.reload();
        webHelper.reloadView.setVisibility(View.GONE);
    }

}
