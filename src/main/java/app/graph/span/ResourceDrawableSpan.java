package app.graph.span;

import android.content.Context;

/**
 * Drawable span that loads its image from a resource ID when the weak cache is empty.
 */
public class ResourceDrawableSpan extends DrawableSpan {

    public Context context;
    public int resId;

    /**
     * コンストラクタ
     * @param context {@link Context}
     * @param resId 使用するリソースID
     * @param alignment テキストと画像の位置調整のための設定値
     */
    public ResourceDrawableSpan(Context context, int resId, int alignment) {
        super(alignment);
        this.context = context;
        this.resId = resId;
    }
}
