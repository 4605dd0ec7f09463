/*
 * Hides the soft keyboard when the user touches outside a focused view. The touch listener checks
 * down, move and up events against the watched view's visible area on screen. For a touch outside
 * that area it clears the view's focus and asks InputMethodManager to hide the keyboard.
 */
package app.bookmark.list.touch;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 汎用的ソフトウェアキーボードを非表示にするタッチリスナー
 */
public class HideKeyboardTouchListener implements View.OnTouchListener {

    public final Context context;
    public final View view;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param view ビュー
     */
    public HideKeyboardTouchListener(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * ソフトウェアキーボードを非表示にします。
     */
    public void hideKeyboard() {
        // Nothing happens unless the view exists and has focus, so once focus is cleared the
        // events that follow do nothing.
        if (view != null && view.isFocused()) {
            view.clearFocus();

            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_DOWN) {

            if (view != null && view.isFocused()) {
                final Rect directArea = new Rect();
                view.getGlobalVisibleRect(directArea);

                // The raw coordinates of the touch are tested against the view's global visible
                // rectangle; a touch inside the view keeps the keyboard open.
                if (!directArea.contains((int) event.getRawX(), (int) event.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        // Returns false so the touch is never consumed and the view the listener is attached to
        // still handles it.
        return false;
    }
}
