/*
 * Abstract FrameLayout that keeps child views only for items inside the visible area and reuses
 * the views of items that scroll out. Layout, size and bounds callbacks all lead to
 * updateVisibleRect, which passes the viewport to setVisibleRect. That method gets the item keys
 * in view from the subclass, diffs them against the keys on screen, pools departed views and asks
 * the Adapter for views for new keys. New views are measured and placed from FlowLayout row data.
 * The dirty flag, raised on width or data changes, forces that diff even when the viewport is
 * unchanged.
 */
package app.ui.recycling;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.adapter.callback.BoundsListener;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.delegate.ScrollNotifyingView;
import jp.quatenex.welsalio.android.viewer.ui.widget.reusable.FlowLayout;

public abstract class RecyclingAdapterLayout<T> extends FrameLayout implements BoundsListener {

    public static final String TAG = RecyclingAdapterLayout.class.getSimpleName();

    /**
     * Keys that currently have a child view; replaced wholesale by pendingIndices on each refresh.
     */
    public Set<T> visibleIndices = new TreeSet<>();

    public Set<T> pendingIndices = new TreeSet<>();

    public Rect visibleRect = new Rect();

    /**
     * Pool of detached views, handed out first-in first-out by getRecycledView, which returns null
     * when it is empty.
     */
    public List<View> recycledViews = new ArrayList<>();

    /**
     * One-shot flag: the next refresh rebuilds every visible child and then clears it.
     */
    public boolean forceRefresh = false;

    public Adapter adapter;

    public boolean dirty = true;

    public boolean pendingLayout = false;

    public int columnSideLength;
    public int itemCount;

    public DataSetObserver dataSetObserver;

    public OnClickListener itemClickListener;

    public RecyclingAdapterLayout(Context context) {
        super(context);
    }

    public RecyclingAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getRecycledView() {
        if (recycledViews.size() > 0) {
            View recycledView = recycledViews.remove(0);
            recycledView.setVisibility(View.VISIBLE);
            return recycledView;
        }
        return null;
    }

    /**
     * 指定した範囲に収まるindexをVisibleIndicesとして返す。
     */
    public abstract Set<T> getVisibleIndices(Rect visibleRect);

    public abstract int computeHeight(int heightMeasureSpec);


    public void markDirty() {
        dirty = true;
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        // Zero-height bounds are ignored, so a collapsed layout triggers no visibility pass.
        if (top != bottom) {
            updateVisibleRect();
        }
    }

    public void updateVisibleRect() {
        Rect newVisibleRect = new Rect();
        ViewParent parent = getParent();
        // Inside a ScrollNotifyingView, the parent's drawing rect includes its scroll offsets.
        // Otherwise the view's own size at the origin counts as visible.
        if (parent != null && parent instanceof ScrollNotifyingView) {
            ((View) parent).getDrawingRect(newVisibleRect);
        } else {
            getHitRect(newVisibleRect);
            newVisibleRect = new Rect(0, 0, newVisibleRect.width(), newVisibleRect.height());
        }
        setVisibleRect(newVisibleRect);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        setColumnSideLength(right - left);
        updateVisibleRect();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            // An UNSPECIFIED width leaves columnSideLength as it was.
            setColumnSideLength(widthSize);
        }

        int height = computeHeight(heightMeasureSpec);
        int heightMeasuredSize = MeasureSpec.getSize(height);
        int heightMeasuredMode = MeasureSpec.getMode(height);
        // The value from computeHeight is used directly as the measured height.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reacts only to a positive width that differs from the stored one, or to a height change.
        if (w > 0 && (columnSideLength != w || oldh != h)) {
            setColumnSideLength(w);
            updateVisibleRect();
        }
    }

    /**
     * Adapterが示す領域の全体像を出し、スクロール範囲に含まれるindicesを示す。
     */
    public void setVisibleRect(Rect visibleRect) {
        boolean isChanged = false;
        // Recomputes when the viewport moved or when the dirty or pendingLayout flag is up.
        if (new Rect(this.visibleRect).equals(visibleRect) == false || dirty || pendingLayout) {
            this.visibleRect = new Rect(visibleRect);
            Set<T> visibleIndices = getVisibleIndices(visibleRect);
            isChanged = !this.visibleIndices.equals(visibleIndices);
            String message = "isChanged: " + isChanged + " visible indices from " + this.visibleIndices + "\n to " + visibleIndices;
            if (isChanged) {
                pendingIndices = visibleIndices;
            }
        }
        if (isChanged || forceRefresh) {
            Set<T> invisibleIndices = new HashSet<>(this.visibleIndices);
            Set<T> newIndices = new HashSet<>(this.pendingIndices);
            // With forceRefresh, every old key counts as gone and every pending key as new.
            // Otherwise only the difference is touched: old {A,B,C} and pending {B,C,D} drop A and
            // add D.
            if (forceRefresh) {
                forceRefresh = false;
            } else {
                invisibleIndices.removeAll(this.pendingIndices);
                newIndices.removeAll(this.visibleIndices);
            }

            this.visibleIndices = pendingIndices;
            LinkedList<View> removeList = new LinkedList<>();
            // Children are scanned from the end, and removal waits for the next loop so indices
            // stay valid. Children without an item tag are left alone.
            for (int i = getChildCount(); --i >= 0; ) {
                View childView = getChildAt(i);
                if (childView == null) {
                    continue;
                }
                Object item = childView.getTag(R.id.view_tag_item_id);
                if (item == null) {
                    continue;
                }
                if (invisibleIndices.contains(item)) {
                    childView.setVisibility(View.GONE);
                    recycledViews.add(childView);
                    // The tag is cleared so a pooled view no longer matches its old key.
                    childView.setTag(R.id.view_tag_item_id, null);
                    removeList.add(childView);
                }
            }
            for (View removedView : removeList) {
                removeView(removedView);
            }
            for (T item : newIndices) {
                View convertView = getRecycledView();
                // 先頭はadapterのposition、後半は(行, 列)の組
                Pair index = (FlowLayout.FlowItem) item;
                Pair position = (Pair) index.second;
                View newChildView = adapter.getView((Integer) index.first, convertView, this);
                if (itemClickListener != null) {
                    newChildView.setOnClickListener(itemClickListener);
                }
                newChildView.setTag(R.id.view_tag_item_id, item);
                addView(newChildView);

                // Placement casts this view to FlowLayout and each item to FlowLayout.FlowItem, so
                // it needs that subclass.
                FlowLayout fl = (FlowLayout) this;

                List<Integer> lefts = fl.rowDividers.get(position.first);
                // For a row with no dividers, the view is added but left unmeasured and
                // unpositioned.
                if (lefts == null || lefts.size() <= 0) {
                    String message = " No lefts for " + item;
                    continue;
                }

                // Dividers [0, 120, 240] with column 1 give left 120 and width 120.
                int left = lefts.get((Integer) position.second);
                int width = lefts.get((Integer) position.second + 1) - left;
                newChildView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fl.rowHeight, MeasureSpec.EXACTLY));
                width = newChildView.getMeasuredWidth();
                int height = newChildView.getMeasuredHeight();
                Rect s_rect = new Rect();
                try {
                    s_rect.left = fl.rowDividers.get(position.first).get((Integer) position.second);
                    // For example, row 2 with rowHeight 100 and top padding 8 gives top 208.
                    s_rect.top = (Integer) position.first * fl.rowHeight + fl.getPaddingTop();
                    s_rect.bottom = s_rect.top + height;
                    s_rect.right = s_rect.left + width;
                } catch (Exception e) {
                }
                newChildView.layout(s_rect.left, s_rect.top, s_rect.right, s_rect.bottom);
            }
            requestLayout();
        }
    }

    /**
     * Does nothing for the same adapter. newAdapter must be non-null because getCount is called on
     * it, and the old observer is detached first.
     */
    public void setAdapter(Adapter newAdapter) {
        if (this.adapter == newAdapter) {
            return;
        }
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = newAdapter;
        this.itemCount = this.adapter.getCount();
        this.adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                itemCount = adapter.getCount();
                markDirty();
                updateVisibleRect();
            }
        });
        markDirty();
        requestLayout();
    }

    public void setItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setColumnSideLength(int width) {
        if (width != columnSideLength) {
            markDirty();
            columnSideLength = width;
        }
    }
}
