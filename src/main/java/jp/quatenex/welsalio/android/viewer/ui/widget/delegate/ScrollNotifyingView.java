/*
 * A ScrollView that forwards each scroll change to a single BoundsListener observer. Any addView
 * overload that receives a child implementing BoundsListener makes that child the observer,
 * replacing any earlier one. onScrollChanged then passes the new and old scroll offsets to it.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.delegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.adapter.callback.BoundsListener;

/**
 * スクロールの変化をオブザーバーに通知する ScrollView
 */
public class ScrollNotifyingView extends ScrollView {

    public ScrollNotifyingView(Context context) {
        super(context);
    }

    /**
     * this constructor is used by LayoutInflator.
     * @param context
     */
    public ScrollNotifyingView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public ScrollNotifyingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // super.addView runs first, so a ScrollView that refuses a second child throws before that
        // child could become the observer.
        if (child instanceof BoundsListener) {
            setObserver((BoundsListener) child);
        }
    }

    @Override
    public void addView(View child, int pos) {
        super.addView(child, pos);
        if (child instanceof BoundsListener) {
            setObserver((BoundsListener) child);
        }
    }

    @Override
    public void addView(View child, int pos, ViewGroup.LayoutParams params) {
        super.addView(child, pos, params);
        if (child instanceof BoundsListener) {
            setObserver((BoundsListener) child);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        if (child instanceof BoundsListener) {
            setObserver((BoundsListener) child);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without an observer, the scroll is only handled by the superclass. The listener receives
        // the new horizontal and vertical offsets, followed by the old ones.
        if (observer != null) {
            observer.onLayoutChanged(l, t, oldl, oldt);
        }
    }

    /**
     * The field is public and is also set through setObserver, so outside code can replace or
     * clear the listener at any time.
     */
    public BoundsListener observer;
    public void setObserver(BoundsListener observer) {
        this.observer =  observer;
    }

}
