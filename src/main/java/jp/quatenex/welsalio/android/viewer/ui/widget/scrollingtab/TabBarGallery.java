/*
 * Horizontal tab strip built on Gallery that decides when a selected item becomes the committed
 * tab, and keeps a selection indicator and a left floating button in step with scrolling.
 * onItemSelected refreshes the indicator every time. It commits through selectTab when a fling is
 * running or no finger is down; otherwise it holds the position in pendingPosition until the
 * finger lifts after a scroll. The overridden gesture and touch callbacks set and clear the
 * flinging, scrolling and touchActive flags. While flinging, each scroll change moves the
 * indicator to the item under the centre, and commits reach tabSelectionObserver, which also
 * supplies the indicator view.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.scrollingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;

import app.bookmark.list.dialog.BookmarkListFragment;
import app.bookmark.list.tab.TabIndicatorAdapter;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

public class TabBarGallery extends Gallery implements AdapterView.OnItemSelectedListener {

    public static final String TAG = TabBarGallery.class.getSimpleName();

    // タブ選択行為待ち中かどうかを示す
    public boolean touchActive = false;
    public boolean flinging = false;
    public boolean scrolling = false;

    public int indicatorPosition = 0;
    /**
     * Last committed position, -1 before any. selectTab and setSelection both write it, so either
     * one makes a repeat of the same position a no-op for the other.
     */
    public int selectedPosition = -1;
    /**
     * -1 means no selection is waiting for the finger to lift.
     */
    public int pendingPosition = -1;

    public float touchX = 0f;

    // For left floating button
    public View leftFloatingButton;
    /**
     * Item size in pixels from dimension resources, also applied as the floating button's width
     * and height.
     */
    public int itemWidth = 0;
    public int itemHeight = 0;
    
    public View selectedView;
    
    public BookmarkListFragment tabSelectionObserver;
    
    public TabBarGallery(Context context) {
        super(context);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_height);
    }

    public TabBarGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_height);
    }

    public TabBarGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_width);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_main_media_tab_media_item_height);
    }

    private int getCenterOfGallery() {
        // Example: width 400 with padding 20 left and 40 right gives 340 / 2 + 20 = 190.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    public final void updateIndicator(final int position) {
        // A repeated position does nothing, so onItemSelected and selectCenteredItem reporting the
        // same item update the views once.
        if (indicatorPosition == position) {
            return;
        }
        indicatorPosition = position;

        if (tabSelectionObserver != null) {
            // Title and icon come from the item selected in the observer's gallery, not from the
            // position argument.
            TabIndicatorAdapter.TabIndicatorItem item = (TabIndicatorAdapter.TabIndicatorItem) tabSelectionObserver.tabBarGallery.getSelectedItem();
            SelectionIndicator selectionIndicator = tabSelectionObserver.selectionIndicator;
            String title = item.title;
            int imageResId = item.onIcon;

            // ignore the layout requests caused by the two updates below
            selectionIndicator.skipLayoutCount = 2;
            selectionIndicator.indicatorImage.setImageResource(imageResId);
            selectionIndicator.indicatorText.setText(title);
        }
    }
    
    public final void positionFloatingButton() {
        if (leftFloatingButton == null) {
            return;
        }
        if (getChildCount() <= 0) {
            return;
        }

        // Find the child with the smallest left edge and its index in the layout.
        int cmnLeft = Integer.MAX_VALUE;
        int cmnIndex = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View itemView = getChildAt(i);
            if (itemView.getLeft() < cmnLeft) {
                cmnIndex = i;
                cmnLeft = itemView.getLeft();
            }
        }

        int firstItemIndex = getFirstVisiblePosition();
        int cmnItemLeft = getChildAt(cmnIndex).getLeft();
        int floatingLeft = leftFloatingButton.getLeft();
        int floatingWidth = leftFloatingButton.getWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leftFloatingButton.getLayoutParams();
        // Example: itemWidth 100 and button width 100; leftmost child at 40 gives 40 − 100 + 1 =
        // −59, so the button spans −59 to 41. A child at −20 gives −100, fully off the left edge,
        // and a child at 150 gives 0.
        int leftX = floatingWidth > cmnItemLeft ? (cmnItemLeft >= 0 ? cmnItemLeft - itemWidth + 1 : -itemWidth) : 0;

        // The button is moved only when its margin changes, and layout is called directly so it
        // moves without waiting for a layout pass.
        if (layoutParams.leftMargin != leftX) {
            leftFloatingButton.getWidth();
            leftFloatingButton.getTop();
            leftFloatingButton.getBottom();

            layoutParams.leftMargin = leftX;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            leftFloatingButton.layout(leftX , 0, leftX + layoutParams.width, layoutParams.height);
        }
    }
    
    public final void selectTab(int position, View selectedView) {
        this.selectedView = selectedView;
        int lastPosition = selectedPosition;
        // Any pending position is cleared even when the tab does not change.
        this.pendingPosition = -1;
        if (position != lastPosition) {
            selectedPosition = position;
            if (tabSelectionObserver != null) {
                tabSelectionObserver.onTabItemSelected(position);
            }
        }
    }
    
    public final void selectCenteredItem() {
        View centeredItem = selectedView;
        int centerOfGallery = getCenterOfGallery();
        // Nothing changes while the last committed view still covers the centre x.
        if (centeredItem == null || centeredItem.getLeft() > centerOfGallery
                || centeredItem.getRight() < centerOfGallery) {
            int leastGap = Integer.MAX_VALUE;
            int closestPosition = 0;
            int childCount = getChildCount();

            // Children are scanned last to first. A child covering the centre wins at once;
            // otherwise the child with the nearest edge wins, and ties keep the later child.
            // Example: centre 200 with children spanning 0–150 and 160–310 picks the second; with
            // no children, index 0 maps to the first visible position.
            for (int i = childCount - 1; i >= 0; i--) {
                View itemView = getChildAt(i);
                if (itemView.getLeft() <= centerOfGallery && itemView.getRight() >= centerOfGallery) {
                    // select immediately if an item contains the centre point
                    closestPosition = i;
                    break;
                }

                int gap = Math.min(Math.abs(itemView.getLeft() - centerOfGallery),
                        Math.abs(itemView.getRight() - centerOfGallery));
                if (gap < leastGap) {
                    leastGap = gap;
                    closestPosition = i;
                }
            }
            // The child index is converted to an adapter position before it is passed.
            updateIndicator(getFirstVisiblePosition() + closestPosition);
        }
    }

    @Override
    public void invalidate() {
        // Every redraw request also repositions the floating button against the current children.
        super.invalidate();

        positionFloatingButton();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new gesture clears flags left over from the previous one.
        if (flinging) {
            flinging = false;
        }
        if (scrolling) {
            scrolling = false;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        flinging = true;
        // Dropping the pending position at fling start lets selections during the fling commit
        // directly in onItemSelected.
        pendingPosition = -1;
        boolean ret = super.onFling(e1, e2, velocityX, velocityY);
        return ret;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // An analytics event with the item id narrowed to int is sent for every selection,
        // including ones that stay pending.
        App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventBookmarkTabChanged((int) id));

        updateIndicator(position);

        if (flinging || !touchActive) {
            selectTab(position, view);
        } else {
            // Pending selection while interacting with gallery
            pendingPosition = position;
        }

        positionFloatingButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolling = true;

        boolean ret = super.onScroll(e1, e2, distanceX, distanceY);
        return ret;
    }
    
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // While flinging, only the indicator follows the centred item; the committed tab is not
        // changed here.
        if (flinging) {
            selectCenteredItem();
        }
        
        super.onScrollChanged(l, t, oldl, oldt);
        
        getPaddingLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        
        // This switch runs before super.onTouchEvent, so the flags read here come from callbacks
        // on earlier events of the gesture.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchActive = true;
            break;
            
        case MotionEvent.ACTION_MOVE:
            float x = event.getX();
            touchX = event.getX();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchActive = false;

            // A drag that scrolled without a flagged fling commits the position selected while the
            // finger was down.
            if (!flinging && scrolling && pendingPosition >= 0) {
                selectTab(pendingPosition, null);
            }
            if (scrolling) {
                scrolling = false;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setLeftFloatingButton(View view) {
        leftFloatingButton = view;
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // An equal position returns without moving the gallery. Because the position is stored
        // first, if onItemSelected then reports it, selectTab sees no change and does not notify
        // the observer.
        if (selectedPosition == position) {
                return;
        }
        selectedPosition = position;
        super.setSelection(position, animate);
    }

    public void setTabSelectionObserver(BookmarkListFragment tabSelectionObserver) {
        this.tabSelectionObserver = tabSelectionObserver;
    }
}
