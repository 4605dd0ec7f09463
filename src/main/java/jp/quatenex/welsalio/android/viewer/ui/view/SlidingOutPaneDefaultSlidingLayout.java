package jp.quatenex.welsalio.android.viewer.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A sliding pane whose page (the second child) is dragged to the right to close the screen: once
 * the pane is fully slid out, the hosting activity finishes. The first child is the empty pane
 * underneath. While the web view can still scroll to the left, drags are left to it.
 */
public class SlidingOutPaneDefaultSlidingLayout extends SlidingPaneLayout {

    /**
     * Told about the slide of the page pane.
     */
    public interface PanelSlideCallback {
    }

    public WebView webView;
    public PanelSlideCallback panelSlideCallback;

    public SlidingOutPaneDefaultSlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingOutPaneDefaultSlidingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingOutPaneDefaultSlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // the pane underneath stays as it is, without the default fade
        setSliderFadeColor(Color.TRANSPARENT);
        // Set through super because setPanelSlideListener here takes a PanelSlideCallback. This
        // listener is the one that finishes the activity.
        super.setPanelSlideListener(new SlideOutListener());
    }

    /**
     * The web view comes in hidden; it is shown once the pane holds it.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        // Throws on a null web view.
        webView.setVisibility(View.VISIBLE);
    }

    public void setPanelSlideListener(PanelSlideCallback callback) {
        this.panelSlideCallback = callback;
    }

    /**
     * Slides the page pane out; the activity finishes when it is out.
     */
    public void slideOut() {
        // openPane slides the page pane out, and onPanelOpened then finishes the activity.
        openPane();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A direction of -1 asks whether the page can still scroll toward its left edge. Only once
        // it is at that edge does the pane take the drag.
        if (webView != null && webView.canScrollHorizontally(-1)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity turns up. Gives null when the view's
        // context holds none, and then opening the pane closes nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public class SlideOutListener implements SlidingPaneLayout.PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelOpened(View panel) {
            Activity activity = getActivity();
            // A pane that opens again while the activity is already finishing does not call finish
            // a second time.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

        @Override
        public void onPanelClosed(View panel) {
        }
    }
}
