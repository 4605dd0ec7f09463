package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 请求图片.
 */
public class BitmapRequest extends Request<Drawable> {

    /** Socket timeout in milliseconds for image requests */
    private static final int IMAGE_TIMEOUT_MS = 10000;

    /** Default number of retries for image requests */
    private static final int IMAGE_MAX_RETRIES = 2;

    /** Default backoff multiplier for image requests */
    private static final float IMAGE_BACKOFF_MULT = 2f;

    public final Response.Listener<Drawable> listener;
    public final Bitmap.Config config;
    public final int maxWidth;
    public final int maxHeight;
    public final Context context;
    public final boolean gifEnabled;

    /**
     * Static, so decodes across all requests run one at a time.
     */
    public static final Object LOCK = new Object();

    @Override
    public void deliverResponse(Drawable response) { listener.onResponse(response); }

    /**
     * Creates a new image request, decoding to a maximum specified width and
     * height. If both width and height are zero, the image will be decoded to its
     * natural size.
     *
     * @param context Context used to get the resources for the decoded drawable.
     * @param url       URL of the image
     * @param listener  Listener to receive the decoded drawable
     * @param maxWidth  Maximum width to decode this bitmap to, or zero for none
     * @param maxHeight Maximum height to decode this bitmap to, or zero for
     *                  none
     * @param config    Decoding configuration
     * @param errorListener Error listener
     * @param gifEnabled Whether GIF data is decoded as an animated drawable
     */
    public BitmapRequest(Context context, String url, Response.Listener<Drawable> listener, int maxWidth, int maxHeight,
                         Bitmap.Config config, Response.ErrorListener errorListener, boolean gifEnabled) {
        super(0, url, errorListener);
        // Ten second timeout, two retries, and the backoff multiplier doubles it.
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.gifEnabled = gifEnabled;
    }

    @Override
    public Request.Priority getPriority() { return Request.Priority.LOW; }

    /**
     * Scales one side of a rectangle to fit aspect ratio.
     *
     * @param maxPrimary Maximum size of the primary dimension (i.e. width for
     *        max width), or zero to maintain aspect ratio with secondary
     *        dimension
     * @param maxSecondary Maximum size of the secondary dimension, or zero to
     *        maintain aspect ratio with primary dimension
     * @param actualPrimary Actual size of the primary dimension
     * @param actualSecondary Actual size of the secondary dimension
     */
    public static int resizeDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            // Only the secondary bound is given, so the primary scales with it. For example, max
            // 100 over actual 400 gives 0.25, so actual 200 becomes 50.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            // Returns maxPrimary even when it exceeds actualPrimary.
            return maxPrimary;
        }

        // For an actual size of 400x200, ratio is 0.5. With max 300x100, 300*0.5=150 exceeds 100,
        // so resized becomes 100/0.5=200.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;

        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }


    /**
     * The real guts of parseNetworkResponse. Broken out for readability.
     */
    public final Response<Drawable> decodeResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        /* GIF */
        if (gifEnabled) {
            // A bounds-only pass reads outMimeType without allocating pixels.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            if ("image/gif".equals(decodeOptions.outMimeType)) {
                try {
                    // If this throws IOException, the data falls through to the plain bitmap
                    // decode.
                    return Response.<Drawable>success(new GifDrawable(data),
                        HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) { /* ignore and continue */ }
            }
        }
        Bitmap bitmap = null;
        if (maxWidth == 0 && maxHeight == 0) {
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inPreferredConfig = config;
            bitmap =
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } else {
            // If we have to resize this image, first get the natural bounds.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            int actualWidth = decodeOptions.outWidth;
            int actualHeight = decodeOptions.outHeight;

            // Then compute the dimensions we would ideally like to decode to.
            int desiredWidth = resizeDimension(maxWidth, maxHeight,
                actualWidth, actualHeight);
            // Arguments are swapped so the same rule yields the height.
            int desiredHeight = resizeDimension(maxHeight, maxWidth,
                actualHeight, actualWidth);

            // Decode to the nearest power of two scaling factor.
            decodeOptions.inJustDecodeBounds = false;
            double widthRatio = (double) actualWidth / (double) desiredWidth;
            double heightRatio = (double) actualHeight / (double) desiredHeight;

            // This is the largest power of two not above the smaller ratio, so the decode is never
            // smaller than desired. For 1000x800 to 300x240, both ratios are 3.33, giving 2.
            float inSampleSize = 1;
            double maxRatio = Math.min(widthRatio, heightRatio);
            while (inSampleSize * 2 <= maxRatio) { inSampleSize *= 2; }
            decodeOptions.inSampleSize = (int) inSampleSize;

            Bitmap tempBitmap = bitmap =
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            // If necessary, scale down to the maximal acceptable size.
            if (tempBitmap != null &&
                (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                // Runs only when a side is larger, so the scaled copy is new and the temporary
                // bitmap can be recycled.
                bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            }
        }

        // A failed decode returns an error result wrapping the response.
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        } else {
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            return Response.success(drawable, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    public Response<Drawable> parseNetworkResponse(NetworkResponse response) {
        // Serialize all decode on a global lock to reduce concurrent heap usage.
        synchronized (LOCK) {
            try {
                return decodeResponse(response);
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is logged with the byte count and the URL and becomes an error result, rather
                // than propagating.
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

}
