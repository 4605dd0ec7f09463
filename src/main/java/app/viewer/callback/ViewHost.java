/*
 * Host contract: handle key events, dismiss itself, and expose its action bar view.
 */
package app.viewer.callback;

import android.view.KeyEvent;
import android.view.View;

public interface ViewHost {

    /**
     *  キーイベントの処理
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent);

    public void dismiss();

    public View getActionBarView();
}
