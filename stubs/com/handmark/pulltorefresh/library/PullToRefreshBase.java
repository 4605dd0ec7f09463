/*
 * Stub: stands in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.
 * PullToRefreshBase), which no registry serves. Written from its callers, on the support library's
 * SwipeRefreshLayout: the wrapped view is the layout's only child, a pull from the top starts a
 * refresh and reports it to the OnRefreshListener, and onRefreshComplete hides the spinner.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    /**
     * Which pulls start a refresh: none, or a pull down from the top of the list.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T refreshableView;
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setMode(Mode.PULL_FROM_START);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /**
     * Builds the wrapped view; called once, from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        setEnabled(mode != Mode.DISABLED);
    }

    /**
     * Ends the running refresh and hides its spinner.
     */
    public final void onRefreshComplete() {
        setRefreshing(false);
    }
}
