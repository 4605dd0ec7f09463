/*
 * Holds one LruCache from Long keys to Integer lists, capped at 2048 entries.
 */
package app.bookmark.loader2;

import android.support.v4.util.LruCache;

import java.util.List;

public class CacheHolder {
    public LruCache<Long, List<Integer>> cache = new LruCache<>(2048);
}
