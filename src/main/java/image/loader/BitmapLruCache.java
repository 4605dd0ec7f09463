/*
 * Serves Volley as an in-memory image cache keyed by URL. Its capacity is one eighth of the
 * maximum heap in kilobytes, and each bitmap is weighed by its pixel bytes in kilobytes.
 */
package image.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 说明：BitmapLruCache
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        // For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB of capacity.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        // A 100x100 bitmap with 400 row bytes weighs 40000 / 1024 = 39 KB.
        int bitmapMemoryTotal = bitmap.getRowBytes() * bitmap.getHeight();
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmapMemoryTotal / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
