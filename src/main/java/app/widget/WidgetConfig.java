/*
 * Holds per-provider settings read by TopItemsLoadTask: rows per page, root layout resource, and
 * widget size selecting the tap intent.
 */
package app.widget;

public class WidgetConfig {
    public static enum WidgetSize {
        APPWIDGET_SMALL,
        APPWIDGET_LARGE
    }
    
    public WidgetSize size;
    public int itemsPerPage;
    public int layoutResId;

    public WidgetConfig(int itemsPerPage, int layoutResId, WidgetSize size) {
        this.itemsPerPage = itemsPerPage;
        this.layoutResId = layoutResId;
        this.size = size;
    }
}
