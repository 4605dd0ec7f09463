/*
 * Holds one menu entry: a drawable to show, an id reported as the adapter's item id, a label
 * resolved from a string resource, and an enabled flag.
 */
package ui.dialog.menu;

import android.content.Context;

public class IconItem {
    public Context context;
    public int iconRes;
    public int iconId;
    public String label;
    public boolean enabled;

    /**
     * Items are enabled by default.
     */
    public IconItem(Context context, int iconId, int iconRes, int labelId) {
        this(context, iconId, iconRes, labelId, true);
    }

    public IconItem(Context context, int iconId, int iconRes, int labelId, boolean enabled) {
        this.context = context;
        this.iconId = iconId;
        this.iconRes = iconRes;
        // The label text is resolved once, at construction time.
        this.label = context.getString(labelId);
        this.enabled = enabled;
    }
}
