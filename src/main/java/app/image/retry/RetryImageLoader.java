/*
 * A Volley ImageLoader whose image requests are built by the parent class and then given their own
 * retry policy: a 10-second timeout, one retry and a backoff multiplier of 1.
 */
package app.image.retry;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class RetryImageLoader extends ImageLoader {
	public RetryImageLoader(RequestQueue requestQueue, ImageLoader.ImageCache imageCache) {
		super(requestQueue, imageCache);
	}

	@Override
	public Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
		Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
		return request;
	}
}
