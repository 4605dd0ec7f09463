/*
 * Supplies five guide pages, each a new LpPageFragment whose page argument is position plus one.
 * Positions 0–4 therefore load the resources named for pages 1–5.
 */
package app.bookmark.lp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class LpPagerAdapter extends FragmentStatePagerAdapter {
    public LpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        LpPageFragment fragment = new LpPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    public static final int NUM_PAGES = 5;
}
