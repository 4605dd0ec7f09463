/*
 * A single-column list whose rows can be dragged into a new order. A drag starts on a long press,
 * or on touching a configured handle view inside a row; the row is copied into a bitmap that
 * follows the finger vertically while the real row is hidden. Each time the image crosses the
 * midline of a neighbouring row, the PositionMappingAdapter wrapper updates one from/to move so
 * rows appear reordered without touching the data, and the crossed row slides into place. On
 * release the image animates into its slot, and only then is the adapter's drop callback asked to
 * commit the move.
 */
package app.tagedit.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/*
 * ドラッグドロップ可能なListView
 */
public class DragSortListView extends ListView {

    /**
     * The list's own adapter: it wraps adapter and shows rows in the temporary order of an
     * unfinished drag; it is rebuilt on each setAdapter call.
     */
    public PositionMappingAdapter wrapperAdapter;
    /**
     * The adapter passed to setAdapter; its notifyDataSetChanged is called to refresh the list
     * after each swap, drop or cancel.
     */
    public BaseAdapter adapter;
    /**
     * The same object as adapter, seen through DragSortAdapter; asked whether a position may move
     * and told the final move on drop.
     */
    public DragSortAdapter dragCallbacks;

    /**
     * Listeners given through the public setters; the internal listeners installed in the
     * constructors forward to them, so callers never replace the drag handling.
     */
    public AdapterView.OnItemLongClickListener userLongClickListener;
    public AbsListView.OnScrollListener userScrollListener;

    /**
     * Resource id of the handle view inside each row; 0 means no handle, and a long press anywhere
     * on a row starts the drag instead.
     */
    public int dragHandleId;
    public boolean dragSortEnabled;

    /**
     * dragging is true from startDrag until stopDrag or cancelDrag; autoScrolling is true while an
     * edge scroll step is in flight so the next one can be chained; autoScrollEnabled turns true
     * only after a swap; dropPending marks a release that arrived while the list was still
     * scrolling.
     */
    public boolean dragging = false;
    public boolean autoScrolling = false;
    public boolean autoScrollEnabled = false;
    public boolean dropPending = false;

    /**
     * Pointer id of the touch that began the gesture, or -1 once the drag ends; moves are read
     * only from this pointer.
     */
    public int dragPointerId = -1;
    /**
     * Adapter position where the drag began; compared with the drop position to decide whether
     * drop is called.
     */
    public int dragPosition = -1;
    /**
     * Reference point of the finger: set on touch down and moved to the current finger point after
     * every swap.
     */
    public int downX = -1;
    public int downY = -1;
    public int moveX = -1;
    public int moveY = -1;
    /**
     * Finger movement already accounted for by earlier swaps; the image top during a move is
     * hoverCellStart.top + offsetY + (moveY - downY).
     */
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Last scroll state reported to scrollListener; stopDrag defers the drop while it is not idle.
     */
    public int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Stable id of the dragged item; rows are looked up by id because row views are recycled and
     * rebound while the drag reorders them.
     */
    public long hoverItemId = AdapterView.INVALID_ROW_ID;
    /**
     * updateNeighborIds always resets left and right to the invalid id and derives top and bottom
     * from the adjacent positions.
     */
    public long leftItemId = AdapterView.INVALID_ROW_ID;
    public long rightItemId = AdapterView.INVALID_ROW_ID;
    public long topItemId = AdapterView.INVALID_ROW_ID;
    public long bottomItemId = AdapterView.INVALID_ROW_ID;

    /**
     * hoverRect is where the floating image is drawn now; hoverCellStart is the dragged row's
     * frame when the drag began and keeps its size for the drop animation.
     */
    public Rect hoverRect;
    public Rect hoverCellStart;

    /**
     * Bitmap copy of the dragged row drawn above the children by dispatchDraw; null when nothing
     * is being dragged or dropped.
     */
    public Drawable hoverDrawable;
    /**
     * Reused on each frame to receive the drop animation's current translation.
     */
    public Transformation animationTransform = new Transformation();
    /**
     * The last drop animation; it is not attached to any view but stepped by hand in dispatchDraw.
     */
    public Animation dropAnimation;

    public DragSortListView(final Context context) {
        super(context);

        // The listeners go to the superclass directly because this class overrides both setters to
        // only store the caller's listener.
        super.setOnItemLongClickListener(longClickListener);
        super.setOnScrollListener(scrollListener);
    }

    public DragSortListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        super.setOnItemLongClickListener(longClickListener);
        super.setOnScrollListener(scrollListener);

        // Without attributes dragSortEnabled keeps its default of false and no handle is set.
        if (attrs == null) {
            return;
        }

        String dragSortEnabledString = attrs.getAttributeValue("http://schemas.android.com/apk/lib/jp.quatenex.welsalio.android.viewer", "dragSortEnabled");
        // A missing attribute counts as enabled; any other text goes through Boolean.valueOf, so
        // only a case-insensitive "true" enables it.
        setDragSortEnabled((dragSortEnabledString == null ? true : Boolean.valueOf(dragSortEnabledString)));

        String dragSortHandle = attrs.getAttributeValue("http://schemas.android.com/apk/lib/jp.quatenex.welsalio.android.viewer", "dragSortHandle");
        if (dragSortHandle != null) {
            // Removes the first plus sign, so a value written as "@+id/handle" becomes
            // "@id/handle" before the lookup; getIdentifier returns 0 when nothing matches, which
            // leaves long-press dragging in effect.
            dragSortHandle = dragSortHandle.replaceFirst("\\+", "");
            int dragSortHandleId = getResources().getIdentifier(dragSortHandle, null, context.getPackageName());
            setDragSortHandle(dragSortHandleId);
        }
    }

    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // With no handle configured, the long press itself starts the drag at the point of the
            // last touch down, and its result decides whether the press is consumed.
            if (dragSortEnabled && dragHandleId == 0) {
                return startDrag(downX, downY);
            }

            // Otherwise the press goes to the caller's listener; false lets the list handle it
            // normally.
            if (userLongClickListener != null) {
                return userLongClickListener.onItemLongClick(adapterView, view, pos, id);
            }
            return false;
        }
    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Initialized to -1 so the first onScroll call takes the current values as the previous
        // ones and reports no change.
        public int lastFirstVisible = -1;
        public int lastVisibleCount = -1;
        public int firstVisible, visibleCount, scrollStateValue;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount;

            lastFirstVisible = lastFirstVisible == -1 ? firstVisible : lastFirstVisible;
            lastVisibleCount = lastVisibleCount == -1 ? visibleCount : lastVisibleCount;

            // A new first row or a new end of the visible range means rows were rebound under the
            // floating image, so neighbours and the swap check are redone for the hovered item.
            if (firstVisible != lastFirstVisible) {
                if (dragging && hoverItemId != AdapterView.INVALID_ROW_ID) {
                    updateNeighborIds(hoverItemId);
                    updateDragPosition();
                }
            }

            if (firstVisible + visibleCount != lastFirstVisible + lastVisibleCount) {
                if (dragging && hoverItemId != AdapterView.INVALID_ROW_ID) {
                    updateNeighborIds(hoverItemId);
                    updateDragPosition();
                }
            }

            lastFirstVisible = firstVisible;
            lastVisibleCount = visibleCount;
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }

            scrollStateValue = scrollState;
            // This outer copy of the state is the one stopDrag checks.
            DragSortListView.this.scrollState = scrollState;

            // Once scrolling settles, a drag still at an edge scrolls another step, and a release
            // deferred by stopDrag is finished now; stopDrag then passes its first check because
            // dropPending is set.
            if (visibleCount > 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
                if (dragging && autoScrolling) {
                    autoScroll();
                } else if (dropPending) {
                    stopDrag();
                }
            }
        }
    };

    /*
     * ドラッグ開始
     */
    public final boolean startDrag(final int x, final int y) {
        // pointToPosition gives INVALID_POSITION when no row is under the point; canDrag receives
        // that value too and decides. A false answer leaves the list untouched.
        int position = pointToPosition(x, y);
        if (!dragCallbacks.canDrag(position)) {
            return false;
        }

        // Clears offsets left from an earlier drag, since the image is placed from hoverCellStart
        // plus these.
        offsetX = offsetY = 0;

        View dragView = getChildAt(position - (getFirstVisiblePosition() - getHeaderViewsCount()));
        // The row is copied before it is hidden, so the floating image shows its content.
        setupHoverCell(dragView);
        dragPosition = position;
        hoverItemId = getItemIdAtPosition(position);

        // Only the floating copy is seen from here on; cancelDrag or the end of the drop animation
        // makes the row visible again.
        dragView.setVisibility(INVISIBLE);
        dragging = true;

        // Neighbour ids are taken now so the first move can already be compared with the rows
        // above and below.
        updateNeighborIds(hoverItemId);

        return true;
    }

    /*
     * 現在のドラッグ地点を更新
     */
    public final void updateDragPosition() {
        // Delta since the last reference point; after a swap downX/downY move to the finger and
        // this delta is added to offsetX/offsetY in the pre-draw step below.
        final int deltaX = moveX - downX;
        final int deltaY = moveY - downY;

        int currentLeft = hoverCellStart.left + offsetX + deltaX;
        int currentTop = hoverCellStart.top + offsetY + deltaY;

        // Clamps the image so at most half of it leaves the list: with a 100 px tall row in an 800
        // px list, currentTop stays within -50 to 750.
        currentLeft = Math.min(Math.max(currentLeft, -hoverCellStart.width() / 2), getWidth() - hoverCellStart.width() / 2);
        currentTop = Math.min(Math.max(currentTop, -hoverCellStart.height() / 2), getHeight() - hoverCellStart.height() / 2);

        // Nothing happens while the hovered item has no row on screen.
        View hoverView = findViewForItemId(hoverItemId);
        if (hoverView == null) {
            return;
        }

        View leftView = findViewForItemId(leftItemId);
        View rightView = findViewForItemId(rightItemId);
        View topView = findViewForItemId(topItemId);
        View bottomView = findViewForItemId(bottomItemId);

        final int hoverHeight = hoverView.getHeight();
        final int hoverWidth = hoverView.getWidth();
        boolean overLeft = (leftView != null && currentLeft < leftView.getLeft() + leftView.getWidth()/ 2);
        boolean overRight = (rightView != null && currentLeft > rightView.getLeft() + rightView.getWidth()/2 - hoverWidth);
        // Swapping upward needs the image top above the upper neighbour's midline; swapping
        // downward needs its bottom edge below the lower neighbour's midline. Example: hover
        // height 100 and a lower row at top 300, height 100, give a threshold of 250, so
        // currentTop 251 swaps.
        boolean overTop = (topView != null && currentTop < topView.getTop() + topView.getHeight() / 2);
        boolean overBottom = (bottomView != null && currentTop > bottomView.getTop() + bottomView.getHeight() / 2 - hoverHeight);

        if (!(overLeft || overRight || overTop || overBottom)) {
            return;
        }

        // When several apply, left wins, then right, top and bottom.
        View overView = overLeft ? leftView : overRight ? rightView : overTop ? topView : bottomView;

        int overPosition = getPositionForView(overView);
        // A row that may not move blocks the swap and also stops edge scrolling until a later swap
        // turns it back on.
        if (!dragCallbacks.canDrag(overPosition)) {
            autoScrollEnabled = false;
            return;
        }
        int hoverPosition = getPositionForView(hoverView);

        // The wrapper holds a single move from fromPosition to toPosition; the first swap of a
        // drag creates it from the hovered and crossed rows.
        if (wrapperAdapter.fromPosition == -1) {
            wrapperAdapter.fromPosition = hoverPosition;
            wrapperAdapter.toPosition = overPosition;
        } else if (wrapperAdapter.fromPosition == overPosition && wrapperAdapter.toPosition == hoverPosition) {
            // Crossing back onto the start slot, for example from=2, to=3 with the hovered row at
            // 3 crossing 2, restores the original order.
            wrapperAdapter.fromPosition = wrapperAdapter.toPosition = -1;
        } else if (wrapperAdapter.fromPosition == overPosition) {
            wrapperAdapter.fromPosition = hoverPosition;
        } else if (wrapperAdapter.toPosition == hoverPosition) {
            // The usual step: the hovered row sits at toPosition and the target moves to the
            // crossed row, so from=2, to=3 crossing 4 becomes to=4.
            wrapperAdapter.toPosition = overPosition;
        }

        autoScrollEnabled = true;

        // Restarts the delta from the current finger point; the delta just used is added to the
        // offsets in the pre-draw callback.
        downX = moveX;
        downY = moveY;

        // Sets opposite visibilities on the two rows before they are rebound; which one is hidden
        // depends on the platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hoverView.setVisibility(View.INVISIBLE);
            overView.setVisibility(View.VISIBLE);
        } else {
            hoverView.setVisibility(View.VISIBLE);
            overView.setVisibility(View.INVISIBLE);
        }

        // Refreshes the list so rows are rebound through the new mapping.
        adapter.notifyDataSetChanged();

        final View animView = overView;
        // The crossed item's id and old corner are captured before the relayout moves its row.
        final long animId = overLeft ? leftItemId : overRight ? rightItemId : overTop ? topItemId : bottomItemId;
        final int animLeft = animView.getLeft();
        final int animTop = animView.getTop();

        final ViewTreeObserver observer = getViewTreeObserver();
        // A one-shot pre-draw listener runs after the new layout: it removes itself, then places
        // the crossed row at its old spot and animates it to its new one.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);

                offsetX += deltaX;
                offsetY += deltaY;

                View animView = findViewForItemId(animId);
                // If the crossed item has no row after layout, false cancels this drawing pass.
                if (animView == null) {
                    return false;
                }

                final int animLeftStart = animView.getLeft();
                final int animTopStart = animView.getTop();
                // Example: old top 300 and new top 200 give deltaY 100, so the row starts 100 px
                // lower and slides up to 0 over 150 ms.
                final int deltaX = animLeft - animLeftStart;
                final int deltaY = animTop - animTopStart;

                animView.setTranslationX(deltaX);
                ObjectAnimator tx = ObjectAnimator.ofFloat(animView, View.TRANSLATION_X, 0);
                tx.setDuration(150);
                tx.start();

                animView.setTranslationY(deltaY);
                ObjectAnimator ty = ObjectAnimator.ofFloat(animView, View.TRANSLATION_Y, 0);
                ty.setDuration(150);
                ty.start();

                return true;
            }
        });

        // Neighbours are recomputed for the hovered item after the mapping change.
        updateNeighborIds(hoverItemId);
    }

    /**
     * Tracks one pointer through the gesture. Every action except a move during a drag is also
     * passed to the base list, so normal clicks and scrolling still work.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                dragPointerId = ev.getPointerId(0);

                downX = (int) ev.getX();
                downY = (int) ev.getY();

                if(isEnabled() && dragSortEnabled) {
                    View dragHandle = null;
                    int position = pointToPosition(downX, downY) - (getFirstVisiblePosition() - getHeaderViewsCount());
                    View item = getChildAt(position);
                    if (item != null) {
                        dragHandle = item.findViewById(dragHandleId);
                    }
                    if (dragHandle != null) {
                        // The handle's frame is relative to its parent, so each ancestor's offset
                        // is added until the list itself is reached; a handle at top 5 in a row at
                        // top 200 ends at 205. The loop expects the handle to sit inside this
                        // list.
                        Rect r = new Rect(dragHandle.getLeft(), dragHandle.getTop(), dragHandle.getRight(), dragHandle.getBottom());
                        ViewGroup parent = (ViewGroup)dragHandle.getParent();
                        while (parent != this) {
                            r.offset(parent.getLeft(), parent.getTop());
                            parent = (ViewGroup) parent.getParent();
                        }
                        if (r.contains(downX, downY)) {
                            // Stops any fling before the drag starts.
                            smoothScrollBy(0, 0);
                            startDrag(downX, downY);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer that went up, taken from the action bits; only the drag
                // pointer lifting ends the drag.
                final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                // A drop already waiting for scrolling to stop is not started twice.
                if (pointerId == dragPointerId && !dropPending) {
                    stopDrag();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // No tracked pointer means no gesture started here or the drag already ended.
                if (dragPointerId == -1) {
                    break;
                }

                int pointerIndex = ev.findPointerIndex(dragPointerId);
                moveX = (int) ev.getX(pointerIndex);
                moveY = (int) ev.getY(pointerIndex);
                if (dragging && isEnabled()) {
                    Rect r = hoverRect;
                    final int hoverLeft = hoverCellStart.left;
                    // The image keeps its start left and follows the finger only vertically.
                    final int hoverTop = hoverCellStart.top + offsetY + (moveY - downY);
                    Rect oldBounds = new Rect(r);
                    hoverRect.offsetTo(hoverLeft + 0, hoverTop);
                    hoverDrawable.setBounds(hoverRect);
                    // Invalidating the union of old and new bounds redraws both the uncovered and
                    // the newly covered area.
                    oldBounds.union(hoverRect);

                    invalidate(oldBounds);

                    updateDragPosition();

                    autoScroll();
                    // Returning without calling the base list keeps it from scrolling under the
                    // finger while dragging.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!dropPending) {
                    stopDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture restores the original order instead of dropping.
                if (!dropPending) {
                    cancelDrag();
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /*
     * ホバー中のアイテムの前後左右のアイテムと判断・更新する
     */
    public final void updateNeighborIds(final long itemId) {
        // Top is the id one position up and bottom the id one position down, each invalid past the
        // ends; left and right are always cleared, as a ListView has one column.
        View item = findViewForItemId(itemId);
        int position = item == null ? AdapterView.INVALID_POSITION : getPositionForView(item);

        leftItemId = rightItemId = AdapterView.INVALID_ROW_ID;

        topItemId = position - 1 >= 0 ? getItemIdAtPosition(position - 1) : AdapterView.INVALID_ROW_ID;
        bottomItemId = position + 1 < getCount() ? getItemIdAtPosition(position + 1) : AdapterView.INVALID_ROW_ID;
    }

    /**
     * Draws the row into a new bitmap of the row's size and wraps it as the floating image.
     * Bitmap.createBitmap throws for a zero width or height, so the row must be laid out.
     */
    private void setupHoverCell(View dragView) {
        final int top = dragView.getTop();
        final int left = dragView.getLeft();
        final int width = dragView.getWidth();
        final int height = dragView.getHeight();

        Bitmap cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cache);
        boolean isSelected = dragView.isSelected();
        // The row is drawn in its selected state for the copy, then its own state is put back.
        dragView.setSelected(true);
        dragView.draw(cacheCanvas);
        dragView.setSelected(isSelected);

        // hoverRect starts as a copy of the start frame and is the one moved.
        hoverCellStart = new Rect(left, top, width + left, height + top);
        hoverRect = new Rect(hoverCellStart);

        BitmapDrawable hoverCell = new BitmapDrawable(getResources(), cache);

        hoverCell.setBounds(hoverRect);
        hoverDrawable = hoverCell;
    }

    /*
     * itemIdからViewを探す
     */
    public final View findViewForItemId(long itemId) {
        // Scans only the visible children, pairing child index i with position (first visible
        // minus header count) + i and comparing that position's id; returns null when the item is
        // off screen.
        int adjustmentPosition = getFirstVisiblePosition() - getHeaderViewsCount();
        for (int i = 0; i < getChildCount(); ++i) {
            View item = getChildAt(i);
            long childItemId = getItemIdAtPosition(adjustmentPosition + i);
            if (childItemId == itemId) {
                return item;
            }
        }
        return null;
    }

    /*
     * 端がtouchされたらスクロールさせる
     */
    public final void autoScroll() {
        // Scrolls one step, at most 20 px, toward the edge the image touches: image top -8 scrolls
        // 8 px up, top -50 scrolls 20; an image bottom 10 px past the list's height scrolls 10 px
        // down. No step is taken before a swap sets autoScrollEnabled or once the list is at that
        // end.
        final int scrollOffset = computeVerticalScrollOffset();
        final int height = getHeight();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        final int hoverViewTop = hoverRect.top;
        final int hoverHeight = hoverRect.height();

        // autoScrolling stays true only when a step was started, so onScrollStateChanged chains
        // the next step when this one settles.
        autoScrolling = false;
        // A scroll offset above 0 means content above; offset plus extent below range means
        // content below.
        if(autoScrollEnabled && hoverViewTop <= 0 && scrollOffset > 0) {
            final int scrollValue = -hoverViewTop < 20 ? -hoverViewTop : 20;
            smoothScrollBy(-scrollValue, 0);
            autoScrolling =true;
        }

        if (autoScrollEnabled && hoverViewTop + hoverHeight  >= height && scrollOffset + extent < range) {
            final int scrollValue = hoverViewTop + hoverHeight - height < 20 ? hoverViewTop + hoverHeight - height : 20;
            smoothScrollBy(scrollValue, 0);
            autoScrolling =true;
        }
    }

    /**
     * 現在のドラッグをキャンセルする
     */
    public final void cancelDrag() {
        // Only an active drag has a hidden row and a mapping to undo; clearing the mapping and
        // refreshing puts rows back in data order, and invalidate removes the floating image.
        if (dragging) {
            findViewForItemId(hoverItemId).setVisibility(VISIBLE);

            wrapperAdapter.fromPosition = wrapperAdapter.toPosition = -1;
            adapter.notifyDataSetChanged();

            hoverItemId = leftItemId = rightItemId = bottomItemId = topItemId = AdapterView.INVALID_ROW_ID;
            hoverDrawable = null;

            invalidate();
        }

        // Pointer and flags are reset even when nothing was dragging, which lets stopDrag use this
        // as a plain reset.
        dragPointerId = -1;
        dragging = autoScrolling = false;
    }

    /**
     * 現在のドラッグを終了させる
     */
    public final void stopDrag() {
        // With no drag and no deferred drop, this only resets the touch state.
        if (!dragging && !dropPending) {
            cancelDrag();
            return;
        }

        // Stops any running edge scroll.
        smoothScrollBy(0, 0);
        dragging = false;
        autoScrolling = false;

        dragPointerId = -1;

        // While the list still scrolls the drop waits; onScrollStateChanged calls back here once
        // it goes idle.
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            dropPending = true;
            return;
        }

        dropPending = false;

        // The drop slot is wherever the hovered item's row sits now under the mapping.
        final View dropView = findViewForItemId(hoverItemId);
        final int dropPosition = getPositionForView(dropView);

        // hoverRect moves to the slot while the drawable's bounds still show where the image was
        // last drawn.
        hoverRect.offsetTo(dropView.getLeft(), dropView.getTop());

        final Rect r = hoverDrawable.getBounds();
        // The animation runs from that gap to zero: drawable top 340 and slot top 300 give deltaY
        // 40, so the image slides 40 px up into place.
        final int deltaX = r.left - hoverRect.left;
        final int deltaY = r.top - hoverRect.top;
        TranslateAnimation translate = new TranslateAnimation(deltaX, 0, deltaY, 0);
        // Initializing with the image size is needed because the animation is stepped through
        // getTransformation instead of being attached to a view.
        translate.initialize(r.width(), r.height(), 0, 0);

        translate.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The list is disabled during the animation, so onTouchEvent's enabled checks keep
                // a new drag from starting.
                setEnabled(false);
            }

            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            public void onAnimationEnd(Animation animation) {
                dropView.setVisibility(View.VISIBLE);

                // Only a changed position is committed: the mapping is cleared first so the list
                // shows data order, then drop tells the adapter to move the item, and the refresh
                // shows the committed order.
                if (dragPosition != dropPosition) {
                    wrapperAdapter.fromPosition = wrapperAdapter.toPosition = -1;
                    wrapperAdapter.notifyDataSetChanged();

                    dragCallbacks.drop(dragPosition, dropPosition);
                    adapter.notifyDataSetChanged();
                }

                // Clearing the drawable ends drawing of the floating image in dispatchDraw.
                hoverItemId = leftItemId = rightItemId = bottomItemId = topItemId = AdapterView.INVALID_ROW_ID;
                hoverDrawable = null;

                invalidate();

                setEnabled(true);
            }
        });


        translate.setInterpolator(new DecelerateInterpolator());
        translate.setDuration(150);
        // Fill-after keeps the final translation if the transformation is read after the end.
        translate.setFillAfter(true);

        translate.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        translate.startNow();

        // This first getTransformation call also fires onAnimationStart, which disables the list;
        // the end callback fires from a later call in dispatchDraw.
        translate.getTransformation(AnimationUtils.currentAnimationTimeMillis(), animationTransform);

        // dispatchDraw reads this field to move the image; invalidate starts the frames.
        dropAnimation = translate;

        invalidate();
    }

    /**
     * Draws the rows, then the floating image on top. While the drop animation runs, each frame
     * maps the slot rectangle, sized like the original row, through the current translation and
     * invalidates again to request the next frame.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Drawable hoverCell = hoverDrawable;
        if (hoverCell == null) {
            return;
        }

        Animation dropAnimation = this.dropAnimation;
        if (dropAnimation != null && dropAnimation.hasStarted() &&
                !dropAnimation.hasEnded() && dropAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), animationTransform)) {

            RectF dropCellFrame = new RectF();
            dropCellFrame.set(hoverRect.left, hoverRect.top, hoverRect.left + hoverCellStart.width(), hoverRect.top + hoverCellStart.height());

            animationTransform.getMatrix().mapRect(dropCellFrame);

            hoverCell.setBounds((int) dropCellFrame.left, (int) dropCellFrame.top, (int) dropCellFrame.right, (int) dropCellFrame.bottom);
            invalidate();
        }

        hoverCell.draw(canvas);
    }

    // ----- public

    public interface DragSortAdapter {
        /**
         * Commits a finished move from one adapter position to another; called only when the drop
         * slot differs from the start.
         */
        void drop(int from, int to);

        /**
         * Asked for the touched position when a drag starts and for each row the image crosses;
         * false pins that row.
         */
        boolean canDrag(int position);
    }

    /**
     * Shows the wrapped adapter's rows with one item moved, without changing the wrapped data.
     * Item, id, view and view type requests go through translatePosition; counts and flags pass
     * straight through.
     */
    public static class PositionMappingAdapter extends BaseAdapter {
        /**
         * -1 in both means no move; otherwise the item at fromPosition is shown at toPosition and
         * the rows between shift by one toward fromPosition.
         */
        public int fromPosition = -1;
        public int toPosition = -1;

        public long lastItemId = AdapterView.INVALID_ROW_ID;

        public DataSetObserver observer;
        public BaseAdapter wrappedAdapter;

        public PositionMappingAdapter(final BaseAdapter wrapped) {
            if (wrappedAdapter != null && observer != null) {
                wrappedAdapter.unregisterDataSetObserver(observer);
            }
            wrappedAdapter = wrapped;
            if (observer == null) {
                observer = new AdapterDataSetObserver(this);
            }
            // The registered AdapterDataSetObserver makes the wrapped adapter's change notices
            // call this wrapper's notify methods.
            wrappedAdapter.registerDataSetObserver(observer);
        }

        /**
         * Maps a shown position to a wrapped one. For from=2, to=5: 5 maps to 2, and 2, 3, 4 map
         * to 3, 4, 5. For from=5, to=2: 2 maps to 5, and 3, 4, 5 map to 2, 3, 4. Positions outside
         * the range map to themselves.
         */
        public final int translatePosition(final int position) {
            if (fromPosition == -1 && toPosition == -1) {
                return position;
            }

            if (fromPosition < toPosition) {
                if (position == toPosition) {
                    return fromPosition;
                } else if (position >= fromPosition && position < toPosition) {
                    return position + 1;
                }
            } else {
                if (position == toPosition) {
                    return fromPosition;
                } else if (position > toPosition && position <= fromPosition) {
                    return position - 1;
                }
            }

            return position;
        }

        public boolean areAllItemsEnabled() {
            return wrappedAdapter.areAllItemsEnabled();
        }

        public boolean isEnabled(final int position) {
            return wrappedAdapter.isEnabled(position);
        }

        public int getCount() {
            return wrappedAdapter.getCount();
        }

        public Object getItem(final int position) {
            return wrappedAdapter.getItem(translatePosition(position));
        }

        public long getItemId(int position) {
            return wrappedAdapter.getItemId(translatePosition(position));
        }

        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return wrappedAdapter.getView(translatePosition(position), convertView, parent);
        }

        public int getItemViewType(int position) {
            return wrappedAdapter.getItemViewType(translatePosition(position));
        }

        public int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount();
        }

        public boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(final DataSetObserver observer) {
            // Observers, including the list's own, are registered on the wrapped adapter itself,
            // so its notifyDataSetChanged reaches them directly.
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return wrappedAdapter.getDropDownView(position, convertView, parent);
        }
    }

    /*
     * public method
     */

    @Override
    public ListAdapter getAdapter() {
        // Returns the adapter the base list holds, not the one passed to setAdapter.
        return super.getAdapter();
    }

    /**
     * Accepts only a BaseAdapter that implements DragSortAdapter and reports stable ids, throwing
     * a RuntimeException otherwise, null included; stable ids are needed because every lookup
     * during a drag goes by item id.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof BaseAdapter)) {
            throw new RuntimeException(adapter + " should be a " + BaseAdapter.class.getName());
        }
        if (!(adapter instanceof DragSortAdapter)) {
            throw new RuntimeException(adapter + " must implements " + DragSortAdapter.class.getName());
        }
        if (!adapter.hasStableIds()) {
            throw new RuntimeException(adapter + " should have stable ids");
        }
        this.adapter = (BaseAdapter) adapter;
        this.dragCallbacks = (DragSortAdapter) adapter;
        // A new wrapper with no pending move is built for each adapter and is what the base list
        // shows.
        this.wrapperAdapter = new PositionMappingAdapter(this.adapter);

        super.setAdapter(wrapperAdapter);
    }

    public boolean getDragSortEnabled() {
        return dragSortEnabled;
    }

    public void setDragSortEnabled(boolean dragSortEnabled) {
        this.dragSortEnabled = dragSortEnabled;
    }

    public int getDragSortHandle() {
        return dragHandleId;
    }

    public void setDragSortHandle(int dragSortHandleId) {
        dragHandleId = dragSortHandleId;
    }

    /**
     * Null when no drag or drop is in progress.
     */
    public Drawable getHoverCell() {
        return hoverDrawable;
    }

    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        // Only stored; the internal scroll listener forwards every call to it.
        userScrollListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        // Only stored; the internal long-click listener calls it when the press does not start a
        // drag.
        userLongClickListener = listener;
    }
}
