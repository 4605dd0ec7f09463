/*
 * A TextView whose text is selectable, with listeners for touch, context-menu creation and
 * menu-item clicks. The touch listener turns each finger lift into performClick and consumes it,
 * while other actions fall through to normal handling. The context-menu listener inflates a menu
 * resource and wires its copy and cancel items to the item-click listener. That listener writes
 * the whole text to the clipboard and shows a confirmation through App.getDataManager().
 */
package jp.quatenex.welsalio.android.viewer.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;

public class SelectableTextView extends TextView {

    public OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    performClick();
                    // Returning true consumes the lift, so only this performClick handles it,
                    // while down and move return false and reach the default TextView handling.
                    return true;
                default:
                    return false;
            }
        }
    };
    public OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.selectable_textview_menu_header_title_label);
            // The view's context must be an Activity, since the menu inflater is taken from it.
            Activity activity = (Activity) getContext();
            activity.getMenuInflater().inflate(R.menu.selectable_textview_context_menu, menu);
            menu.findItem(R.id.copy).setOnMenuItemClickListener(menuItemClickListener);
            menu.findItem(R.id.cancel).setOnMenuItemClickListener(menuItemClickListener);
        }
    };
    public MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            if (item.getItemId() == R.id.copy) {
                try {
                    ClipboardManager cb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cb.setText(SelectableTextView.this.getText());
                    App.getDataManager().showText(
                        getContext().getString(R.string.selectable_textview_menu_copy_done_label), Toast.LENGTH_SHORT);
                } catch (Exception ignore) {
                    // copy failures are ignored
                }
                // Copy is reported as handled even if the clipboard write threw, while cancel and
                // other items return false and leave the menu to its default handling.
                return true;
            }
            return false;
        }
    };

    public SelectableTextView(final Context context) {
        this(context, null);
    }

    public SelectableTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public SelectableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // setTextIsSelectable needs API level 11, hence the lint suppression.
        setTextIsSelectable(true);
        setOnTouchListener(touchListener);
    }
}
