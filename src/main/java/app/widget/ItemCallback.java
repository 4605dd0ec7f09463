/*
 * Carries a TopItemsLoadTask so thumbnail listeners can report each finished item back to it.
 */
package app.widget;

// サムネイル読み込みのさいのリスナー
public class ItemCallback implements TopItemsLoadTask.ThumbnailCallback {
    public final TopItemsLoadTask loader;

    public ItemCallback(TopItemsLoadTask loader) {
        this.loader = loader;
    }
}
