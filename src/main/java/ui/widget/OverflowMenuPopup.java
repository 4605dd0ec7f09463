/*
 * A list popup that sets its content width to the widest item view before each show. show reads
 * the adapter kept by setAdapter, so setAdapter must run first. Each item is measured without
 * constraints inside measureParent, and a FrameLayout is created for that role on first use when
 * none is set.
 */
package ui.widget;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 定制overflowpopup外观, 宽度按列表项内容测量.
 */
public class OverflowMenuPopup extends ListPopupWindow {
    public ListAdapter adapter;
    public ViewGroup measureParent;
    public final Context context;

    public OverflowMenuPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void show() {
        ListAdapter adapter = this.adapter;
        // UNSPECIFIED lets each item report its natural width instead of a width clipped to a
        // parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int prevType = 0;
        View v = null;
        int width = 0;
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            // A view is reused only between consecutive items of the same view type. A change of
            // type drops it, so getView builds a fresh view of the right kind.
            if (type != prevType) {
                prevType = type;
                v = null;
            }
            // 当 measureParent==null时 NPE
            if (measureParent == null) { measureParent = new FrameLayout(context); }
            v = adapter.getView(i, v, measureParent);
            v.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, v.getMeasuredWidth());
        }

        // The widest measured item sets the popup width. An empty adapter gives a width of zero.
        setContentWidth(width);

        super.show();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

}
