/*
 * Lays out adapter items left to right in fixed-height rows, wrapping when an item would pass the
 * column width, and reports which items fall inside a visible rect. Each item's width is its
 * ScaleProvider scale rounded up. fillRows packs rows lazily up to a requested line, storing
 * adapter positions per row in rowItems and item edge x positions in rowDividers.
 * getVisibleIndices and computeHeight both call it before reading those maps. markDirty empties
 * the maps, and the next fillRows requests a new layout and packs again from row 0.
 */
package jp.quatenex.welsalio.android.viewer.ui.widget.reusable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.common.base.lib.main.Styleable;
import app.ui.recycling.RecyclingAdapterLayout;
import app.ui.recycling.ScaleProvider;

public class FlowLayout extends RecyclingAdapterLayout<FlowLayout.FlowItem> {
    public static final String TAG = FlowLayout.class.getSimpleName();
    
    /**
     * Pairs an adapter position with its (row, column within row) place; android.util.Pair
     * equality compares both parts, so a HashSet keeps each placement once.
     */
    public static class FlowItem extends Pair<Integer, Pair<Integer, Integer>> {
        /**
         * Constructor for a Pair.
         * 
         * @param first  the first object in the Pair
         * @param second the second object in the pair
         */
        public FlowItem(Integer first, Pair<Integer, Integer> second) {
            super(first, second);
        }
        
        @Override
        public String toString() {
            // Example: position 7 on row 2, column 1 prints "[7, [2, 1]]".
            return new StringBuilder().append("[").append(first).append(", [").append(second.first).append(", ").append(second.second).append("]]").toString();
        }
    }

    public static enum Alignment {
        ALIGN_Left,
        ALIGN_Widespread;
    }

    /**
     * Pixel height of every row, and the divisor that turns y coordinates into row numbers in
     * getVisibleIndices; 55 is kept only by the one-argument constructor.
     */
    public int rowHeight = 55;
    /**
     * Caps both the measured height and the last row scanned by getVisibleIndices; MAX_VALUE means
     * no cap.
     */
    public int maxLines = Integer.MAX_VALUE;
    
    /**
     * Left is the default only here; the attribute constructor picks Widespread unless the
     * attribute says "left".
     */
    public Alignment alignment = Alignment.ALIGN_Left;

    /**
     * Only right and bottom are read: rows whose top (rowHeight × row) lies above bottom start at
     * x = right. Example: rowHeight 55 and bottom 60 inset rows 0 and 1, but not row 2 at 110.
     */
    public Rect cellSpacing = new Rect();
    
    /**
     * Estimates the height of this view from the rows filled so far,
     * limited to maxLines rows.
     * 
     * @param heightMeasureSpec The height measure spec whose mode is kept
     *            for the returned spec.
     */
    @Override
    public int computeHeight(int heightMeasureSpec) {
        if (itemCount <= 0) {
            if (adapter != null && adapter.getCount() <= 0) { // empty adapter: zero height
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        
        // With no rows yet, the first row is packed so there is a sample to extrapolate from. If
        // columnSideLength is not positive, no row is added, the lookup of row -1 gives null and
        // the height is just the padding.
        if (getCurrentLines() <= 0) {
            fillRows(0);
            pendingLayout = true;
        }
        int curLines = getCurrentLines();
        
        // Rows are packed in adapter order from position 0, so the last position in the last row
        // plus one is the number of items placed so far.
        int visibleBottomCount = 0;
        List<Integer> visibleBottomRow = rowItems.get(curLines - 1);
        if (visibleBottomRow != null) {
            Integer bottomRowItem = visibleBottomRow.get(visibleBottomRow.size() - 1);
            if (bottomRowItem != null) {
                visibleBottomCount = bottomRowItem + 1;
            }
        } else {
            String msg = "why visibleBottomRow null " + visibleBottomRow + ", " + MeasureSpec.getSize(heightMeasureSpec);
        }
        
        int calculatedLines = 0;
        if (visibleBottomCount > 0) {
            // Rounds up itemCount × filled lines ÷ items placed, estimating total lines from items
            // per line; the long keeps the product from overflowing. Example: 2 lines holding 10
            // items with itemCount 25 give (50 + 9) / 10 = 5 lines.
            calculatedLines = (int) (((long) itemCount * curLines + visibleBottomCount - 1) / visibleBottomCount); 
        }
        
        if (calculatedLines > maxLines) {
            return MeasureSpec.makeMeasureSpec(getPaddingTop() + rowHeight * maxLines + getPaddingBottom(), MeasureSpec.getMode(heightMeasureSpec));
        } 
        return MeasureSpec.makeMeasureSpec(getPaddingTop() + rowHeight * calculatedLines + getPaddingBottom(), MeasureSpec.getMode(heightMeasureSpec));
    }
    
    /**
     * Row number to the adapter positions on that row, in placement order.
     */
    public Map<Integer, List<Integer>> rowItems = new TreeMap<Integer, List<Integer>>();
    /**
     * Row number to x positions: the left edge of each item, then one closing edge, so one entry
     * more than the row has items.
     */
    public Map<Integer, List<Integer>> rowDividers = new TreeMap<Integer, List<Integer>>();
    
    /**
     * Fill rows up to the target line. If the current lines already exceed the target line, do nothing.
     * Items beyond the target line are not parsed.
     */
    public final void fillRows(int targetLine) {
        // A dirty layout drops all rows and asks for a new layout pass so the view is measured
        // against the rebuilt rows.
        if (dirty) {
            rowItems.clear();
            rowDividers.clear();
            
            dirty = false;
            forceRefresh = true;
            requestLayout();
        }

        // Without a positive column width nothing can be packed and the rows stay empty.
        if (columnSideLength <= 0) {
            return; 
        }

        if (getCurrentLines() > targetLine) {
            return;
        }

        // Packing resumes with the item after the last one in the last filled row, and that item
        // opens a new line instead of being added to the old row.
        int lastFilledLine = getCurrentLines() - 1;
        List<Integer> lastFilledRow = rowItems.get(lastFilledLine);
        int lastFilledColumn = lastFilledRow == null ? -1 : lastFilledRow.get(lastFilledRow.size() -1 );
        
        int rcIndex = lastFilledColumn + 1;
        int startX = cellSpacing.right;
        int yIndex = lastFilledLine + 1;
        while (rcIndex < itemCount) {
            Object itemObject = adapter.getItem(rcIndex);
            if (itemObject instanceof ScaleProvider) {
                ScaleProvider item = (ScaleProvider) itemObject; 
    
                int nextYIndex;
                // Wrap example: width 300, cellSpacing.right 0, item widths 120, 150, 100: the
                // first two end at 120 and 270 on row 0; 100 + 270 > 300, so the third opens row 1
                // with startX 100.
                if ((int) Math.ceil(item.getScale()) + startX > columnSideLength) {
                    nextYIndex = yIndex + 1;
                    if (startX > cellSpacing.right) {
                        // the item starts the next line
                        startX = (int) Math.ceil(item.getScale());
                        yIndex = nextYIndex;
                    } else {
                        // an item wider than an empty line stays on it alone
                        startX = 0;
                    }
                    // If the next line is within bottom padding, adding padding to the next line
                    if (rowHeight * nextYIndex < cellSpacing.bottom) {
                        startX += cellSpacing.right;
                    }
                } else {
                    startX += (int) Math.ceil(item.getScale());
                    nextYIndex = yIndex;
                }
                // The item that spills past the target is not recorded, so the next call starts
                // from it and rows up to targetLine stay complete.
                if (yIndex > targetLine) {
                    break;
                }
                
                // The contains check keeps a position from being listed twice on one row.
                if (rowItems.get(yIndex) == null) {
                    List<Integer> list = new ArrayList<Integer>();
                    // add list column index
                    list.add(rcIndex);
                    rowItems.put(yIndex, list);
                } else if (!rowItems.get(yIndex).contains(rcIndex)) {
                    rowItems.get(yIndex).add(rcIndex);
                }
                // After an oversize item sits alone on its line, this moves the following item to
                // the next line.
                yIndex = nextYIndex;
            } else {
                // An item that is not a ScaleProvider ends packing, so it and every later item get
                // no row.
                String msg = rcIndex + " -th item " + itemObject + " should be SizeEstimatable.";
                break;
            }
            rcIndex++;
        }
        
        rowItems.size();
        
        // Dividers are built only for the rows this call added.
        for (int ri = lastFilledLine + 1; ri <= targetLine; ri ++) {
            List<Integer> rowItem = rowItems.get(ri);
            
            if (rowItem != null) {
                int rowStartX = rowHeight * ri < cellSpacing.bottom ? cellSpacing.right : 0;
                
                int rowPaddingRight = 0;
                if (alignment.equals(Alignment.ALIGN_Widespread)) {
                    int elementsWidth = 0;
                    for (int i : rowItem) {
                        elementsWidth += (int) Math.ceil(((ScaleProvider)adapter.getItem(i)).getScale());
                    }
                    if (rowItem.size() > 0) {
                        // Widespread example: width 300, rowStartX 0, widths 80, 90, 100 give a
                        // gap of (300 − 270) / 3 = 10 and dividers [0, 90, 190, 300]; left
                        // alignment gives [0, 80, 170, 270].
                        rowPaddingRight = (columnSideLength - rowStartX - elementsWidth) / rowItem.size();
                    }
                    if (rowPaddingRight < 0) {
                        rowPaddingRight = 0;
                    }
                } else if (alignment.equals(Alignment.ALIGN_Left)) {
                    // left alignment adds no spacing between items
                }
    
                List<Integer> rowDivider = new ArrayList<Integer>();
                startX = rowStartX;
                for (int i : rowItem) {
                    double elementWidth = Math.ceil(((ScaleProvider)adapter.getItem(i)).getScale());
                    
                    rowDivider.add(startX);
                    startX = startX + (int) (elementWidth + rowPaddingRight);
                }
                if (rowDivider.size() > 0) {
                    // last element
                    if (alignment.equals(Alignment.ALIGN_Widespread)) {
                        // The closing divider is pinned to the full width, so the division
                        // remainder goes to the last item; left alignment instead clamps the end
                        // to the width.
                        rowDivider.add(columnSideLength);
                    } else if (alignment.equals(Alignment.ALIGN_Left)) {
                        rowDivider.add(startX < columnSideLength ? startX : columnSideLength);
                    }
                    
                    rowDividers.put(ri, rowDivider);
                }
    
                // log row dividers
                if (rowStartX > 0) {
                    String msg = "row dividers: " + rowDivider;
                }
            }
        }
    }
 
    /**
     * Clears the cached rows and marks the layout dirty so that the rows are rebuilt.
     */
    @Override
    public void markDirty() {
        // Only sets the flag; fillRows sees it, clears the maps again and requests the layout.
        rowItems.clear();
        rowDividers.clear();
        
        dirty = true;
    }
    
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attribute indices: 0 alignment, 1 row height, 2 max lines, 3 bottom spacing, 4 right
        // spacing; a max lines value of 0 or less means no limit.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FlowLayout, 0, 0);
        this.maxLines = a.getInt(2, Integer.MAX_VALUE);
        if (maxLines <= 0) {
            maxLines = Integer.MAX_VALUE;
        }
        String alignmentString = a.getString(0);
        this.alignment = (alignmentString != null && alignmentString.equalsIgnoreCase("left")) ? Alignment.ALIGN_Left : Alignment.ALIGN_Widespread;
        
        // 40 dp in pixels, used when the row height attribute is missing or not positive.
        int DEFAULT_WEBVIEW_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        int RECOMMENDED_THUMBNAIL_HEIGHT = a.getDimensionPixelSize(1, DEFAULT_WEBVIEW_HEIGHT);
        this.rowHeight = RECOMMENDED_THUMBNAIL_HEIGHT > 0 ? RECOMMENDED_THUMBNAIL_HEIGHT : DEFAULT_WEBVIEW_HEIGHT;

        int paddingRight = a.getDimensionPixelSize(4, 0);
        int paddingBottom = a.getDimensionPixelSize(3, 0);
        this.cellSpacing = new Rect(0, 0, paddingRight, paddingBottom);
    }

    private int getCurrentLines() {
        // fillRows adds rows in order from 0, so the map size is the number of filled lines.
        return rowItems.size();
    }

    /**
     * Returns the items of the rows that intersect the given rect, filling rows as needed.
     */
    @Override
    public Set<FlowItem> getVisibleIndices(Rect rect) {
        Set<FlowItem> visibleIndices = new HashSet<FlowItem>();
        if (itemCount <= 0) {
            return visibleIndices;
        }
        
        // Example: rowHeight 55 and a rect from 100 to 200 give topRow 1 and bottomRow (200 + 54)
        // / 55 = 4. bottomRow is then capped at maxLines − 1.
        int topRow = rect.top / rowHeight;
        int bottomRow = (rect.bottom + rowHeight - 1) / rowHeight;
        
        bottomRow = bottomRow < maxLines ? bottomRow : maxLines - 1;
        String msg = "getVisibleIndicesFromRect + " + rect + " top row " + topRow + ", bottom row " + bottomRow + " count " + itemCount;
        
        int targetLine = bottomRow;
        // should be always fill FlowLayout to make sure each item is filled with rows
        fillRows(targetLine);
        
        for (int yIndex = topRow; yIndex <= bottomRow; yIndex ++) {
            List<Integer> rowItem = rowItems.get(yIndex);
            
            // Scanning stops at the first unfilled row, past the last item or when no width is set
            // yet.
            if (rowItem == null) {
                getCurrentLines();
                break;
            }
            
            // Column numbers count from 0 within each row, in the row's order.
            int xIndex = 0;
            for (int rcIndex : rowItem) {
                Pair<Integer, Integer> row = new Pair<Integer, Integer>(yIndex, xIndex);
                visibleIndices.add(new FlowItem(rcIndex, row));
                xIndex++;
            }
        }
        
        return visibleIndices;
    }

    /**
     * Unlike the attribute path, the value is stored as given; the next fillRows sees the dirty
     * flag and requests layout.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        
        markDirty();
    }
}
