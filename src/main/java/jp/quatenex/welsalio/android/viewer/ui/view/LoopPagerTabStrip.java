/*
 * Draws a title strip for a LoopViewPager: four single-line title views sit in slots one third of
 * the content width wide, with the current page centred, the previous one to its left and the next
 * two to its right, and they slide and fade as the pager scrolls. It must be a direct child of a
 * LoopViewPager. On attach it marks itself a decor view and installs its TabStripObserver as the
 * pager's internal page listener, its adapter-change listener and the adapter's data set observer;
 * on detach it removes all three. Scroll callbacks reach layoutTabs, which refetches titles
 * through populateTabTitles whenever the position differs from currentPage and then places and
 * colours the views. Selection while idle and data changes force that same path. onDraw paints a
 * full-width bottom border and an indicator that stays fixed under the centre slot.
 */
package jp.quatenex.welsalio.android.viewer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.home.category.HomeFragment;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoopPagerTabStrip extends ViewGroup {

    public static final String TAG = LoopPagerTabStrip.class.getSimpleName();
    /**
     * The index order here must match the constructor's reads: 0 is the appearance resource, 1 the
     * text size, 2 the color and 3 the gravity.
     */
    public static final int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity};
    public static final int[] ALL_CAPS_ATTRS = new int[]{android.R.attr.textAllCaps};
    /**
     * One styler instance is shared by every strip; it is set once in the static block below.
     */
    public static final CapsStyler CAPS_STYLER;

    static {
        CAPS_STYLER = new AllCapsStyler();
    }

    /**
     * Position whose title sits in tabViews[1]. The value -1 matches no position, so the next
     * layoutTabs call is forced to repopulate the titles.
     */
    public int currentPage;
    /**
     * Fraction of a page scrolled past currentPage, from 0 to 1, as last laid out. It starts at -1
     * and is clamped to 0 wherever a layout is forced.
     */
    public float positionOffset;
    public int gravity;
    /**
     * Slot i shows the title for position currentPage + i - 1, so the slots hold the previous,
     * current, next and the one after next.
     */
    public final TextView[] tabViews;
    public final TabStripObserver observer;
    /**
     * Held weakly so that on reattach the previously seen adapter can be unregistered without this
     * view keeping it alive.
     */
    public WeakReference<PagerAdapter> adapterRef;
    public LoopViewPager viewPager;
    /**
     * True while layoutTabs is placing views, so that populateTabTitles does not start a nested
     * layout.
     */
    public boolean layingOut;
    /**
     * While true, requestLayout is swallowed, so the setText calls in populateTabTitles do not
     * each trigger a layout pass.
     */
    public boolean adapterUpdating;
    public int primaryTextColor;
    public int nonPrimaryTextColor;
    public int tabIndicatorColor;
    public int tabIndicatorBorderColor;

    /**
     * Raw pixels, unlike the density-scaled sizes below.
     */
    public int indicatorHeight;
    public int borderHeight;
    public int minBottomPadding;
    public final Paint indicatorPaint;
    public final Paint borderPaint;
    public int minTabStripHeight;
    public int indicatorPadding;

    public OnTitleClickListener titleClickListener;

    public LoopPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabViews = new TextView[4];
        this.currentPage = -1;
        this.positionOffset = -1.0F;
        this.observer = new TabStripObserver();
        this.indicatorPaint = new Paint();
        this.borderPaint = new Paint();
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, TEXT_APPEARANCE_ATTRS);
        int textAppearanceId = array.getResourceId(0, 0);
        int size = array.getDimensionPixelSize(1, 0);
        // Only the vertical part of the gravity is used, in layoutTabs.
        this.gravity = array.getInteger(3, Gravity.CENTER);
        boolean allCaps = false;
        // All-caps is read only from the textAppearance style, not from the view's own attributes.
        if (textAppearanceId != 0) {
            TypedArray array2 = context.obtainStyledAttributes(textAppearanceId, ALL_CAPS_ATTRS);
            allCaps = array2.getBoolean(0, false);
            array2.recycle();
        }

        TextView textView;
        for (int i = 0; i < 4; i++) {
            textView = new TextView(context);
            this.tabViews[i] = textView;
            this.addView(textView);
            if (textAppearanceId != 0) {
                this.tabViews[i].setTextAppearance(context, textAppearanceId);
            }

            // An explicit textColor overrides the color that comes from the appearance.
            if (array.hasValue(2)) {
                this.tabViews[i].setTextColor(array.getColor(2, 0));
            }

            this.tabViews[i].setEllipsize(TextUtils.TruncateAt.END);
            if (allCaps) {
                setSingleLineAllCaps(this.tabViews[i]);
            } else {
                this.tabViews[i].setSingleLine();
            }

            // Each title is centred inside its own slot.
            tabViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
        }
        array.recycle();
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size read by
        // getDimensionPixelSize.
        if (size != 0) {
            float size1 = (float) size;
            for (int k = 0; k < 4; k++) {
                this.tabViews[k].setTextSize(0, size1);
            }
        }
        // Read after the appearance and color are applied, so the primary color is whatever tab 0
        // ended up with.
        this.primaryTextColor = this.tabViews[0].getTextColors().getDefaultColor();
        // Non-primary titles use the primary color at 30% of its alpha
        this.setNonPrimaryTextColor((int) ((float) ((this.primaryTextColor >> 24 & 255)) * 0.3F) << 24 | this.primaryTextColor & 16777215);
        this.indicatorPaint.setColor(this.tabIndicatorColor = this.primaryTextColor);
        this.borderPaint.setColor(this.tabIndicatorBorderColor = this.primaryTextColor);
        this.indicatorHeight = 2;
        this.borderHeight = 1;
        // (int)(0 × density + 0.5) is 0 at any density, so the bottom-padding clamp never raises
        // padding above zero.
        this.minBottomPadding = (int) (0.0F * density + 0.5F);
        // Rounded dp-to-pixel conversions; at density 2 the indicator padding is 4 px and the
        // minimum height is 64 px.
        this.indicatorPadding = (int) (2.0F * density + 0.5F);
        this.minTabStripHeight = (int) (32.0F * density + 0.5F);
        // Reapplies the current padding through the override below, so that the bottom clamp takes
        // effect.
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        // ViewGroup skips onDraw by default, and the border and indicator are drawn there.
        this.setWillNotDraw(false);
        // Only slots 0 and 2 react to taps; they step one page back or forward.
        this.tabViews[0].setFocusable(true);
        this.tabViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoopPagerTabStrip.this.titleClickListener != null) {
                    ((HomeFragment) LoopPagerTabStrip.this.titleClickListener).onPageChanged(LoopPagerTabStrip.this.viewPager.getCurrentItem() - 1);
                }
                // getCurrentItem returns the real page, and LoopViewPager.setCurrentItem folds the
                // target into the shortest raw move. With 7 pages at real page 0, the target -1
                // gives -1 % 7 - 0 = -1, which is one raw step back to real page 6.
                LoopPagerTabStrip.this.viewPager.setCurrentItem(LoopPagerTabStrip.this.viewPager.getCurrentItem() - 1);
            }
        });
        this.tabViews[2].setFocusable(true);
        this.tabViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoopPagerTabStrip.this.titleClickListener != null) {
                    ((HomeFragment) LoopPagerTabStrip.this.titleClickListener).onPageChanged(LoopPagerTabStrip.this.viewPager.getCurrentItem() + 1);
                }
                // With 7 pages at real page 6, the target 7 gives 0 - 6 = -6. Because |-6| > 3
                // this becomes +1, one raw step forward to real page 0.
                LoopPagerTabStrip.this.viewPager.setCurrentItem(LoopPagerTabStrip.this.viewPager.getCurrentItem() + 1);
            }
        });
    }

    public LoopPagerTabStrip(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * A background with no intrinsic height reports -1, so the 32 dp minimum wins.
     */
    private int getMinHeight() {
        int minHeight = 0;
        Drawable bg = this.getBackground();
        if (bg != null) {
            minHeight = bg.getIntrinsicHeight();
        }

        return Math.max(minHeight, this.minTabStripHeight);
    }

    public static void setSingleLineAllCaps(TextView textView) {
        CAPS_STYLER.apply(textView);
    }

    /**
     * Places the four slots for a position plus scroll offset, aligns their baselines and blends
     * the colors of the middle two slots.
     */
    public final void layoutTabs(int position, float offset, boolean force) {
        if (position != this.currentPage) {
            this.populateTabTitles(position, this.viewPager.getAdapter());
        } else {
            // Nothing has changed, so the call returns. onLayout, idle selection and data changes
            // pass force so that they lay out anyway.
            if (force == false && offset == this.positionOffset) {
                return;
            }
        }
        this.layingOut = true;
        // C is the slot width. With zero padding and width 300, C = 100, left1 = right1 = 50 and
        // width = 200.
        int C = (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 3;
        int uC = C / 2;
        int left1 = uC + this.getPaddingLeft();
        int right1 = uC + this.getPaddingRight();
        int width = this.getWidth() - left1 - right1;
        // Continuing the example: 300 - 50 - 100 - (1.5 + offset) × 100 = -100 × offset. At offset
        // 0 the slots span 0–100, 100–200, 200–300 and 300–400 (off-screen), and as offset nears 1
        // all of them shift left by one slot.
        int offset_screen = (int) (this.getWidth() - right1 - width / 2 - (1.5F + offset) * C);

        // The largest baseline among the titles; each view is later shifted so that its own
        // baseline lands on it.
        int baseline = tabViews[0].getBaseline();

        int i;
        // 各タイトルの文字の底線の位置
        for (i = 1; i < 4; i++) {
            baseline = Math.max(baseline, tabViews[i].getBaseline());
        }

        // 文字の高さの最大値
        int maxHeight = baseline - tabViews[0].getBaseline() + tabViews[0].getMeasuredHeight();
        for (i = 1; i < 4; i++) {
            int textHeight = baseline - tabViews[i].getBaseline() + tabViews[i].getMeasuredHeight();
            maxHeight = Math.max(maxHeight, textHeight);
        }

        // Any vertical gravity other than CENTER_VERTICAL and BOTTOM lays the titles out from the
        // top padding.
        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Centres the tallest aligned title in the space left by the top and bottom
                // padding.
                baseline += (this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - maxHeight) / 2;
                break;
            case Gravity.BOTTOM:
                baseline = this.getHeight() - this.getPaddingBottom() - maxHeight + baseline;
        }
        int color;
        for (i = 0; i < 4; i++) {
            int offset1 = C * i;
            int left = offset_screen + offset1;
            int right = offset_screen + C * (i + 1);
            int textbaseline;
            switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    // The view's top, chosen so that its text baseline lands on the shared
                    // baseline.
                    textbaseline = baseline - tabViews[i].getBaseline();
                    break;
                case Gravity.BOTTOM:
                    textbaseline = baseline - tabViews[i].getBaseline();
                    break;
                default:
                    textbaseline = this.getPaddingTop() + baseline - this.tabViews[i].getBaseline();
            }

            int bottom = this.tabViews[i].getMeasuredHeight() + textbaseline;
            // Only the current and next slots blend; slots 0 and 3 always use the non-primary
            // color.
            if (i == 1 || i == 2) {
                // Blend between the primary and non-primary colors by the scroll offset
                int primaryA = this.primaryTextColor >> 24 & 255;
                int primaryR = this.primaryTextColor >> 16 & 255;
                int primaryG = this.primaryTextColor >> 8 & 255;
                int primaryB = this.primaryTextColor >> 0 & 255;
                int nonPrimaryA = this.nonPrimaryTextColor >> 24 & 255;
                int nonPrimaryR = this.nonPrimaryTextColor >> 16 & 255;
                int nonPrimaryG = this.nonPrimaryTextColor >> 8 & 255;
                int nonPrimaryB = this.nonPrimaryTextColor >> 0 & 255;
                // At offset 0.25, slot 1 is 75% primary and 25% non-primary, and slot 2 is the
                // reverse. Each channel is truncated separately before the two parts are summed.
                float c = i == 1 ? 1.0F - offset : offset;
                float r = 1.0F - c;
                color = Color.argb((int) ((float) primaryA * c) + (int) ((float) nonPrimaryA * r), (int) ((float) primaryR * c) + (int) ((float) nonPrimaryR * r), (int) ((float) primaryG * c) + (int) ((float) nonPrimaryG * r), (int) ((float) primaryB * c) + (int) ((float) nonPrimaryB * r));
            } else {
                color = this.nonPrimaryTextColor;
            }

            this.tabViews[i].setTextColor(color);
            TextView tv = this.tabViews[i];
            // Children are placed directly here with their measured heights, not through the
            // bounds passed to onLayout.
            tv.layout(left, textbaseline, right, bottom);
        }

        this.positionOffset = offset;
        this.layingOut = false;
    }

    /**
     * Sets the four titles around position and remeasures them. Positions outside 0..getCount()-1
     * get no text, so at position 0 slot 0 is blank.
     */
    public final void populateTabTitles(int position, PagerAdapter adapter) {
        // With no adapter the count is 0, so every slot is cleared.
        int itemCount = adapter != null ? adapter.getCount() : 0;
        this.adapterUpdating = true;
        int contentWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int contentHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // Each title may take up to 34% of the content width; -2147483648 is MeasureSpec.AT_MOST.
        int itemWidth = (int) (contentWidth * 0.34F);
        int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, -2147483648);
        int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, -2147483648);

        for (int i = 0; i < 4; ++i) {
            int pageIndex = position + i - 1;
            if (pageIndex >= 0 && pageIndex < itemCount) {
                this.tabViews[i].setText(adapter.getPageTitle(pageIndex));
            } else {
                this.tabViews[i].setText((CharSequence) null);
            }

            TextView tv = this.tabViews[i];
            tv.measure(widthSpec, heightSpec);
        }

        // layoutTabs compares this value to skip repopulating until the position changes again.
        this.currentPage = position;
        if (!this.layingOut) {
            // This call passes the stored offset unforced, so it returns at its early check; the
            // placement comes from the caller.
            this.layoutTabs(position, this.positionOffset, false);
        }

        this.adapterUpdating = false;
    }

    /**
     * Moves the data set observer from the old adapter to the new one, then resets the state so
     * the titles are rebuilt for the pager's current real page.
     */
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(this.observer);
            this.adapterRef = null;
        }
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(this.observer);
            adapterRef = new WeakReference<PagerAdapter>(newAdapter);
        }

        if (this.viewPager != null) {
            // Sentinels that make the next layoutTabs call repopulate and lay out regardless of
            // the offset.
            this.currentPage = -1;
            this.positionOffset = -1.0F;
            this.populateTabTitles(this.viewPager.getCurrentItem(), newAdapter);
            this.requestLayout();
        }
    }

    public int getTabIndicatorBorderColor() {
        return this.tabIndicatorBorderColor;
    }

    public int getTabIndicatorColor() {
        return this.tabIndicatorColor;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = this.getParent();
        // The strip relies on the pager's listener hooks and decor layout, so any other parent
        // fails fast.
        if (!(parent instanceof LoopViewPager)) {
            throw new IllegalStateException(TAG + " must be a direct child of a " + LoopViewPager.class.getSimpleName() + '.');
        } else {
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) this.getLayoutParams();
            // Marks the view as a decor child, so ViewPager lays it out beside the pages rather
            // than as one of them.
            lp.isDecor = true;
            LoopViewPager pager = (LoopViewPager) parent;
            PagerAdapter adapter = pager.getAdapter();
            pager.setInternalPageChangeListener(this.observer);
            pager.setOnAdapterChangeListener(this.observer);
            this.viewPager = pager;
            WeakReference<PagerAdapter> adapterRef = this.adapterRef;
            // The adapter last seen before detaching, if it is still alive, so that its observer
            // can be removed before registering with the current one.
            PagerAdapter tempRef = adapterRef != null ? adapterRef.get() : null;
            this.onAdapterChanged(tempRef, adapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.viewPager != null) {
            // Unregisters from the current adapter and drops the pager's references to this
            // strip's observer.
            this.onAdapterChanged(this.viewPager.getAdapter(), (PagerAdapter) null);
            this.viewPager.setInternalPageChangeListener((LoopViewPager.OnInternalPageChangeListener) null);
            this.viewPager.setOnAdapterChangeListener((LoopViewPager.OnAdapterChangeListener) null);
            this.viewPager = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 3;
        int contentWidthHalf = contentWidth / 2;
        int left = contentWidthHalf + this.getPaddingLeft();
        int right = contentWidthHalf + this.getPaddingRight();
        int totalWidth = this.getWidth() - left - right;
        int offset_screen = this.getWidth() - right - totalWidth / 2;
        // With zero padding, width 300 and a 4 px padding, the centre is 150, start = (int)(46 ×
        // 0.95) = 43 and end = (int)(54 × 0.95) = 51, so the indicator spans 107 to 201.
        int startIndicator = (int) ((double) ((double) contentWidthHalf - ((double) this.indicatorPadding)) * 0.95D);
        int endIndicator = (int) ((double) ((double) contentWidthHalf + ((double) this.indicatorPadding)) * 0.95D);
        int right1 = this.getWidth();
        int bottom = this.getHeight();
        int indicatorTop = bottom - this.indicatorHeight;
        int borderTop = bottom - this.borderHeight;
        this.borderPaint.setColor(this.tabIndicatorBorderColor);
        // The border spans the full width regardless of padding.
        canvas.drawRect(0.0F, (float) borderTop, (float) right1, (float) bottom, this.borderPaint);
        this.indicatorPaint.setColor(this.tabIndicatorColor);
        // The indicator is computed from width and padding only, so it does not move with the
        // scroll offset.
        canvas.drawRect((float) (offset_screen - startIndicator), (float) indicatorTop, (float) (offset_screen + endIndicator), (float) bottom, this.indicatorPaint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.viewPager != null) {
            float offset = this.positionOffset;
            // Covers both the initial -1 and NaN, since NaN fails every comparison.
            if (!(offset >= 0.0F)) {
                offset = 0.0F;
            }
            this.layoutTabs(this.currentPage, offset, true);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY; the slot math needs a fixed width.
        if (widthMode != 1073741824) {
            throw new IllegalStateException("Must measure with an exact width");
        } else {
            int minHeight = this.getMinHeight();
            int padding = this.getPaddingTop() + this.getPaddingBottom();
            // Provisional measure at up to 80% of the width; populateTabTitles remeasures at 34%
            // of the content width before the titles are placed.
            int childWidthSpec = MeasureSpec.makeMeasureSpec((int) ((float) widthSize * 0.8F), -2147483648);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - padding, -2147483648);
            for (int i = 0; i < 4; ++i) {
                TextView tv = this.tabViews[i];
                tv.measure(childWidthSpec, childHeightSpec);
            }

            int finalHeight;
            if (heightMode == 1073741824) {
                finalHeight = heightSize;
            } else {
                // A wrap-content height is set by slot 1's title plus padding, and never falls
                // below getMinHeight.
                finalHeight = Math.max(minHeight, padding + this.tabViews[1].getMeasuredHeight());
            }

            this.setMeasuredDimension(widthSize, finalHeight);
        }
    }

    @Override
    public void requestLayout() {
        if (!this.adapterUpdating) {
            super.requestLayout();
        }

    }

    /**
     * Only the vertical part is used by layoutTabs.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.requestLayout();
    }

    public void setLoopPagerTitleClickListener(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /**
     * Takes effect at the next layoutTabs; nothing is redrawn here.
     */
    public void setNonPrimaryTextColor(int color) {
        this.nonPrimaryTextColor = color;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Raises the bottom padding to minBottomPadding when it is lower; the other sides pass
        // through unchanged.
        if (bottom < this.minBottomPadding) {
            bottom = this.minBottomPadding;
        }

        super.setPadding(left, top, right, bottom);
    }

    /**
     * Does not recompute the non-primary color, and is not applied until the next layoutTabs.
     */
    public void setPrimaryTextColor(int color) {
        this.primaryTextColor = color;
    }

    public void setTabIndicatorBorderColor(int color) {
        this.tabIndicatorBorderColor = color;
        this.borderPaint.setColor(color);
        this.invalidate();
    }

    public void setTabIndicatorBorderColorResource(int resId) {
        this.setTabIndicatorBorderColor(this.getContext().getResources().getColor(resId));
    }

    public void setTabIndicatorColor(int color) {
        this.tabIndicatorColor = color;
        this.indicatorPaint.setColor(color);
        this.invalidate();
    }

    public void setTabIndicatorColorResource(int resId) {
        this.setTabIndicatorColor(this.getContext().getResources().getColor(resId));
    }

    /**
     * Forwards scroll progress from the observer, which always passes force as false.
     */
    public static void onPagerScrolled(LoopPagerTabStrip tabStrip, int position, float positionOffset, boolean force) {
        tabStrip.layoutTabs(position, positionOffset, force);
    }

    public interface CapsStyler {
        void apply(TextView textView);
    }

    public static class AllCapsStyler implements CapsStyler {
        private AllCapsStyler() {
        }

        @Override
        public void apply(TextView tv) {
            tv.setTransformationMethod(new AllCapsTransformation(tv.getContext()));
        }

        /**
         * The single-line base class first replaces line breaks, and the result is then
         * upper-cased.
         */
        public static class AllCapsTransformation extends SingleLineTransformationMethod {
            public Locale locale;

            public AllCapsTransformation(Context context) {
                // The locale is captured once, so a later configuration change does not affect
                // existing views.
                this.locale = context.getResources().getConfiguration().locale;
            }

            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                source = super.getTransformation(source, view);
                // toString drops any spans in the title before upper-casing.
                return source != null ? source.toString().toUpperCase(this.locale) : null;
            }
        }
    }

    /**
     * One object serves as page listener, adapter-change listener and data set observer, and it
     * calls back into the enclosing strip.
     */
    public class TabStripObserver extends DataSetObserver implements LoopViewPager.OnInternalPageChangeListener, LoopViewPager.OnAdapterChangeListener {
        /**
         * Last state from the pager. It starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
         */
        public int scrollState;


        private TabStripObserver() {

        }

        void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            LoopPagerTabStrip.this.onAdapterChanged(oldAdapter, newAdapter);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The LoopViewPager dispatcher delivers raw positions here.
            LoopPagerTabStrip.onPagerScrolled(LoopPagerTabStrip.this, position, positionOffset, false);
        }

        @Override
        public void onPageSelected(int position) {
            // Only selections made while the pager is idle are handled here; during a drag or
            // settle, the scroll callbacks move the titles.
            if (this.scrollState == 0) {
                // This path uses the real page from getCurrentItem, while the scroll path uses the
                // raw position.
                LoopPagerTabStrip.this.populateTabTitles(LoopPagerTabStrip.this.viewPager.getCurrentItem(), LoopPagerTabStrip.this.viewPager.getAdapter());
                float offset = LoopPagerTabStrip.this.positionOffset;
                if (!(offset >= 0.0F)) {
                    offset = 0.0F;
                }

                LoopPagerTabStrip.this.layoutTabs(LoopPagerTabStrip.this.viewPager.getCurrentItem(), offset, true);
            }

        }

        @Override
        public void onChanged() {
            // On a data change the titles are refetched and laid out with force, even if the
            // position and offset are unchanged.
            LoopPagerTabStrip.this.populateTabTitles(LoopPagerTabStrip.this.viewPager.getCurrentItem(), LoopPagerTabStrip.this.viewPager.getAdapter());
            float offset = LoopPagerTabStrip.this.positionOffset;
            if (!(offset >= 0.0F)) {
                offset = 0.0F;
            }
            LoopPagerTabStrip.this.layoutTabs(LoopPagerTabStrip.this.viewPager.getCurrentItem(), offset, true);
        }
    }

    public interface OnTitleClickListener {

        void onPageChanged(int position);
    }
}
