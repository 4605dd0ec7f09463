/*
 * Presents 1000 virtual pages, or none when getRealCount is 0, and folds each virtual position
 * back onto a real index by modulo so that swiping keeps cycling through the same fragments. Every
 * callback that takes a position converts it with toRealPosition before it reaches
 * FragmentPagerAdapter or getFragment, so fragment creation, item ids and the primary item all
 * work on real indices. getPageTitle works only when this is a CategoryPagerAdapter.
 */
package app.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.fragment.FragmentProvider;
import app.home.category.CategoryPagerAdapter;

/**
 * Maps a fixed virtual page range onto the real pages of a subclass, so the pager appears to loop;
 * getRealCount supplies the real page count.
 */
public abstract class InfinitePagerAdapter extends FragmentPagerAdapter implements FragmentProvider {

    public InfinitePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Example with 3 real pages: virtual position 7 gives 7 % 3 = 1. A count of 0 returns 0
     * instead of dividing by zero.
     */
    public int toRealPosition(int position) {
        int count = getRealCount();
        if (count == 0) {
            return 0;
        }
        return position % count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public int getCount() {
        // a large virtual page count so that the pager appears to loop
        if (getRealCount() == 0) {
            return 0;
        } else {
            // Positions run from 0 to 999. With 3 real pages, virtual page 999 shows real page 999
            // % 3 = 0.
            return 1000;
        }
    }

    @Deprecated
    @Override
    public Fragment getItem(int position) {
        return getFragment(toRealPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the real index, so virtual pages 1 and 4 (3 real pages) share one id
        // and therefore one fragment in FragmentPagerAdapter.
        return super.getItemId(toRealPosition(position));
    }

    @Deprecated
    @Override
    public float getPageWidth(int position) {
        toRealPosition(position);
        // Every page fills the full pager width.
        return 1f;
    }

    @Deprecated
    @Override
    public CharSequence getPageTitle(int position) {
        int realPosition = toRealPosition(position);
        // Reads the categories list of CategoryPagerAdapter. Any other subclass makes this cast
        // throw ClassCastException.
        return (((CategoryPagerAdapter) this).categories).get(realPosition).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter calls getItem with the real index, and mapping it again leaves it
        // unchanged because it is already below the count.
        return super.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, toRealPosition(position), object);
    }
}
