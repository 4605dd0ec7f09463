package app.welsalio.fetch;

/**
 * One row of a menu: its id, its icon (-1 for none) and its label, both as resource ids.
 */
public class OverflowMenuItem {

    public long id;
    /**
     * Pass -1 for a row with no icon. The label has no such marker.
     */
    public int iconResId;
    public int labelResId;

    public OverflowMenuItem(long id, int iconResId, int labelResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }
}
