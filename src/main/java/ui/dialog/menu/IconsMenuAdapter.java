/*
 * Renders IconItems as icon-and-label cells for the icons menu grid, and uses each item's iconId
 * as its item id. Enabled items show the icon as a background at full opacity and pass clicks to
 * the listener. Disabled items show it as a faded image with no click handler.
 */
package ui.dialog.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.dialog.ShareMenuHandler;
import jp.quatenex.welsalio.android.viewer.R;

public class IconsMenuAdapter extends ArrayAdapter<IconItem> {
    public final Context context;
    public final LayoutInflater inflater;

    public IconsMenuDialogFragment.OnIconSelectedListener listener;

    public IconsMenuAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        IconItem item = getItem(position);
        return item.iconId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final IconItem item = getItem(position);

        if (convertView == null) {
            // Inflates without a parent. A recycled view may still carry the other state, which is
            // why each branch below resets background, image, alpha, listener and enabled.
            convertView = inflater.inflate(R.layout.icons_menu_dialog_fragment_item, null);
        }

        // アイコン
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icons_menu_dialog_icon);
        if (item.enabled) {
            iconView.setBackgroundResource(item.iconRes);
            iconView.setImageDrawable(null);
            // Alpha is on a 0–255 scale: 255 is opaque and 50 is about 20 percent.
            iconView.setAlpha(255);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens and must also be a
                    // ShareMenuHandler, or the cast throws ClassCastException.
                    if (listener != null) {
                        ((ShareMenuHandler) listener).onMenuItemSelected(item);
                    }
                }
            });
            iconView.setEnabled(item.enabled);
        } else {
            iconView.setImageResource(item.iconRes);
            iconView.setAlpha(50);
            iconView.setBackgroundResource(0);
            iconView.setOnClickListener(null);
            iconView.setEnabled(item.enabled);
        }

        // ラベル
        TextView labelView = (TextView) convertView.findViewById(R.id.icons_menu_dialog_label);
        labelView.setText(item.label);
        // The enabled state lets the label take its disabled look.
        labelView.setEnabled(item.enabled);

        return convertView;
    }
}
