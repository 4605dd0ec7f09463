package app.image.retry;

import android.graphics.Bitmap;
import android.widget.ImageView;

import c.a.b.d_2;
import c.a.b.l;
import c.a.b.m;
import c.a.b.t.f_2;

/**
 * Image loader that gives every request it creates its own retry policy in place of the one the
 * base class sets.
 */
public class RetryImageLoader extends f_2 {
	public RetryImageLoader(m requestQueue, f_2.e_2 imageCache) {
		super(requestQueue, imageCache);
	}

	@Override
	public l<Bitmap> a(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
		l<Bitmap> request = super.a(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
		// The policy is built from 10 * 1000 = 10000, 1 and 1f; it replaces whatever policy the
		// base class assigned.
		request.k = new d_2(10 * 1000, 1, 1f);
		return request;
	}
}
