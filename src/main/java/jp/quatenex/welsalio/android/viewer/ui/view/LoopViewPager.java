package jp.quatenex.welsalio.android.viewer.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import app.fragment.FragmentProvider;

/**
 * ViewPager over a long adapter that loops. FragmentProvider.getRealCount() is the number of real
 * pages, and raw positions wrap modulo that count.
 */
public class LoopViewPager extends ViewPager {

    public OnPageChangeListener pageListener;
    public OnInternalPageChangeListener internalPageListener;
    public OnPageChangeListener dispatchingPageListener;
    public OnAdapterChangeListener adapterChangeListener;
    public FragmentProvider loopAdapter;

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        PagerAdapter oldAdapter = (PagerAdapter) this.loopAdapter;
        try {
            // The adapter must implement FragmentProvider, otherwise IllegalArgumentException is
            // thrown.
            loopAdapter = (FragmentProvider) adapter;
        } catch (ClassCastException ex) {
            throw new IllegalArgumentException(PagerAdapter.class.getSimpleName() + " must implement " + FragmentProvider.class.getSimpleName());
        }

        // The setup is posted to run after the current message. After a state restore it is
        // skipped once, so the restored position is kept.
        post(new Runnable() {
            @Override
            public void run() {
                if (LoopViewPager.this.skipSetup) {
                    LoopViewPager.this.skipSetup = false;
                } else {
                    // Start in the middle of the adapter range, aligned to the first real page
                    int firstItemOffset = adapter.getCount() / 2 - adapter.getCount() / 2 % loopAdapter.getRealCount();
                    // For example, with getCount() = 1000 and getRealCount() = 7, firstItemOffset =
                    // 500 − 500 % 7 = 497, which is real page 0. With an offscreen limit of 1,
                    // this visits 500 and then 499 before jumping to 497.
                    for (int i = LoopViewPager.this.getOffscreenPageLimit(); i >= 0; i--) {
                        scrollToRealPosition(LoopViewPager.this, firstItemOffset + 2 + i, false);
                    }
                    jumpToRealPosition(LoopViewPager.this, firstItemOffset, false);
                }

            }
        });
        // A non-null listener must be a TabStripObserver. It is notified only when the adapter
        // object actually changes.
        if (this.adapterChangeListener != null && oldAdapter != adapter) {
            ((LoopPagerTabStrip.TabStripObserver) this.adapterChangeListener).onAdapterChanged(oldAdapter, adapter);
        }
    }

    public boolean skipSetup = false;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dispatcher is installed through super because this class's own override keeps the
        // listener given to it. The public listener is called first, then the internal one, both
        // with raw positions.
        super.setOnPageChangeListener(this.dispatchingPageListener = new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (LoopViewPager.this.pageListener != null) {
                    LoopViewPager.this.pageListener.onPageScrollStateChanged(state);
                }

                if (LoopViewPager.this.internalPageListener != null) {
                    LoopViewPager.this.internalPageListener.onPageScrollStateChanged(state);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (LoopViewPager.this.pageListener != null) {
                    LoopViewPager.this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                if (LoopViewPager.this.internalPageListener != null) {
                    LoopViewPager.this.internalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }

            @Override
            public void onPageSelected(int position) {
                if (LoopViewPager.this.pageListener != null) {
                    LoopViewPager.this.pageListener.onPageSelected(position);
                }
                if (LoopViewPager.this.internalPageListener != null) {
                    LoopViewPager.this.internalPageListener.onPageSelected(position);
                }

            }
        });
    }

    /**
     * Both helpers take a raw adapter position, not a looped index.
     */
    public static void scrollToRealPosition(LoopViewPager pager, int position, boolean smoothScroll) {
        pager.setRawCurrentItem(position, smoothScroll);
    }

    public static void jumpToRealPosition(LoopViewPager pager, int position, boolean smoothScroll) {
        pager.setRawCurrentItem(position, smoothScroll);
    }

    public final int computeLoopOffset(int position) {
        // % binds before -. For example, with 7 pages and raw item 502 (real page 5), target 1
        // gives 1 − 5 = −4. Since |−4| > 3, this becomes +3, going forward 5→6→0→1. A raw target
        // (ViewPager's own paging passes the raw item ± 1) is folded to its real page first.
        int offset = position % loopAdapter.getRealCount() - super.getCurrentItem() % loopAdapter.getRealCount();
        if (Math.abs(offset) > loopAdapter.getRealCount() / 2) {
            int itemCount = this.loopAdapter.getRealCount();
            if (offset < 0) {
                offset += itemCount;
            } else {
                offset -= itemCount;
            }
        }
        return offset;
    }

    @Override
    public int getCurrentItem() {
        // Returns the real page 0..getRealCount()-1, or 0 when no adapter is set.
        return this.loopAdapter == null ? 0 : super.getCurrentItem() % this.loopAdapter.getRealCount();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Makes the next posted setup from setAdapter leave the restored raw position unchanged.
        this.skipSetup = true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void setCurrentItem(int item) {
        int currentItem = super.getCurrentItem();
        // Turns a real page index into a raw position by moving the shorter way around the loop
        // from the current raw item.
        super.setCurrentItem(this.computeLoopOffset(item) + currentItem);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int currentItem = super.getCurrentItem();
        super.setCurrentItem(this.computeLoopOffset(item) + currentItem, smoothScroll);
    }

    public void setInternalPageChangeListener(OnInternalPageChangeListener listener) {
        this.internalPageListener = listener;
    }

    public void setLoopPagerAdapter(FragmentProvider adapter) {
        // Goes through setAdapter, so loopAdapter is updated, centring is posted and the tab strip
        // is notified.
        setAdapter((PagerAdapter) adapter);
    }

    public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
        this.adapterChangeListener = listener;
    }

    @Override
    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Kept as the public listener; the dispatcher installed in the constructor calls it.
        this.pageListener = listener;
    }

    public void setOnPageChangeListener(OnInternalPageChangeListener listener) {
        this.pageListener = listener;
    }


    public interface OnAdapterChangeListener {

    }

    public interface OnInternalPageChangeListener extends OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    // Sets the raw ViewPager position without the loop offset applied
    private void setRawCurrentItem(int position, boolean smoothScroll) {
        super.setCurrentItem(position, smoothScroll);
    }
}
