package app.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * Told when a pager adapter has finished loading; the exception is null on success.
 */
public interface ItemTag {

    void onLoadFinished(PagerAdapter adapter, Exception e);
}
