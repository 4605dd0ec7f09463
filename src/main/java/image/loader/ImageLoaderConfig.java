package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * ImageLoader
 */
public class ImageLoaderConfig {
    public final HashMap<String, BatchRequest> inFlight = new HashMap<>();
    public final HashMap<String, BatchRequest> completed = new HashMap<>();

    public final RequestQueue requestQueue;
    public final ImageLoaderConfig.ImageCache imageCache;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable batchRunnable;
    public int batchDelay = 100; // 100ms

    public ImageLoaderConfig(RequestQueue requestQueue, ImageLoaderConfig.ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    public ImageLoaderConfig.ImageContainer get(
        Context context,
        final String requestUrl, final ImageLoaderConfig.ImageListener imageListener,
        int maxWidth, int maxHeight, final boolean gifEnabled) {
        // The maps and batchRunnable are used without locks, so every call must come from the main
        // thread.
        assertCallOnMainThread();

        // The key holds the bounds and GIF flag before the URL, so one URL at different sizes is
        // fetched separately, e.g. "#W100#H0#GIFtrue" then the URL. The capacity is only a
        // starting size.
        final String cacheKey = new StringBuilder(requestUrl.length() + 22)
            .append("#W").append(maxWidth)
            .append("#H").append(maxHeight)
            .append("#GIF").append(gifEnabled)
            .append(requestUrl)
            .toString();

        // The listener is called at once with a drawable-less container and true.
        final ImageContainer imageContainer =
            new ImageContainer(null, requestUrl, cacheKey, imageListener);
        imageListener.onResponse(imageContainer, true);

        // If the request is already in flight, just attach this container to it.
        BatchRequest inFlightRequest = inFlight.get(cacheKey);
        // Callers asking for the same key join the pending request and get its result in the same
        // batch, with no second request queued.
        if (inFlightRequest != null) {
            inFlightRequest.containers.add(imageContainer);
            return imageContainer;
        }

        // The request is not already in flight. Send the new request to the network and
        // track it.
        BitmapRequest newRequest = new BitmapRequest(context, requestUrl, new Response.Listener<Drawable>() {

            @Override
            public void onResponse(final Drawable response) {
                // Removing the entry lets a later get for this key start a new request. A missing
                // entry means every container was canceled, so the result is dropped.
                BatchRequest request = inFlight.remove(cacheKey);
                if (request != null) {
                    // Update the container to contain the response.
                    request.drawable = response;

                    // Batch this so that single frame doesn't flood the main thread with
                    // items.
                    enqueueBatch(cacheKey, request);
                }
            }
        }, maxWidth, maxHeight,
            Bitmap.Config.RGB_565,
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    BatchRequest request = inFlight.remove(cacheKey);
                    if (request != null) {
                        // Set the error for this request
                        request.error = error;

                        // Batch this so that single frame doesn't flood the main thread.
                        enqueueBatch(cacheKey, request);
                    }
                }
            }, gifEnabled);

        // The request is only found by its callbacks through this inFlight entry.
        requestQueue.add(newRequest);
        inFlight.put(cacheKey, new BatchRequest(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * Results arriving within batchDelay of the first share one posted runnable. A later result
     * under the same key replaces the earlier one in completed and takes over its containers.
     */
    public final void enqueueBatch(String cacheKey, BatchRequest newBatchRequest) {
        BatchRequest previous = completed.put(cacheKey, newBatchRequest);
        if (previous != null) {
            newBatchRequest.containers.addAll(0, previous.containers);
        }
        // Post the runnable.
        if (batchRunnable == null) {
            batchRunnable = new Runnable() {

                @Override
                public void run() {
                    // Only containers still attached are delivered; cancel removes detached ones
                    // from the list.
                    for (BatchRequest br : completed.values()) {
                        // Loop through all of the containers we want to batch and deliver
                        // them.
                        for (ImageContainer container : br.containers) {
                            // If one of the callbacks we were supposed to batch has been canceled
                            // since the runnable was posted, don't deliver that callback.
                            if (container.listener == null) {
                                continue;
                            }

                            // Otherwise, if the request was successful, store the drawable
                            // and then deliver the response.
                            if (br.error == null) {
                                container.drawable = br.drawable;
                                container.listener.onResponse(container, false);
                            }

                            // Otherwise, if it failed, just deliver the error.
                            else {
                                container.listener.onErrorResponse(br.error);
                            }
                        }
                    }
                    // Clearing batchRunnable lets the next enqueueBatch post a new runnable.
                    completed.clear();
                    batchRunnable = null;
                }
            };
            handler.postDelayed(batchRunnable, batchDelay);
        }
    }

    /**
     * Only batches posted after this call use the new delay.
     */
    public void setBatchedResponseDelay(int batchDelay) { this.batchDelay = batchDelay; }

    public class BatchRequest {
        /** List of all of the active ImageContainers that are interested in the request */
        public final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

        /** The request being tracked */
        public final Request<?> request;

        /** The result of the request being tracked by this item */
        public Drawable drawable;

        /** Error if one occured for this response */
        public VolleyError error;

        public BatchRequest(Request<?> request, ImageContainer container) {
            this.request = request;
            this.containers.add(container);
        }

        /**
         * Removes the given ImageContainer from the list.
         *
         * @param container
         * @return True if the request was canceled, false otherwise.
         */
        public boolean removeContainer(ImageContainer container) {
            // When the last container leaves, the tracked request is canceled. The caller then
            // drops its map entry.
            this.containers.remove(container);
            if (this.containers.size() == 0) {
                request.cancel();
                return true;
            }
            return false;
        }
    }

    /** Container object for all of the data surrounding an image request. */
    public class ImageContainer {

        /** The most relevant drawable for the container. */
        public Drawable drawable;

        /** The url that was requested for this container. */
        public final String url;

        /** The key in the cache that was requested for this container. */
        public final String cacheKey;

        /** Listener to notify when the drawable is available. */
        public final ImageLoaderConfig.ImageListener listener;

        public ImageContainer(Drawable drawable, String requestUrl, String cacheKey,
            ImageLoaderConfig.ImageListener listener) {
            this.drawable = drawable;
            this.url = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /**
         * Looks in inFlight first, then in completed. This stops a result that is waiting for the
         * batch runnable from reaching this container.
         */
        public void cancel() {
            if (listener == null) {
                return;
            }

            BatchRequest request = inFlight.get(cacheKey);
            if (request != null) {
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    inFlight.remove(cacheKey);
                }
            } else {
                request = completed.get(cacheKey);
                if (request != null) {
                    request.removeContainer(this);
                    if (request.containers.size() == 0) {
                        completed.remove(cacheKey);
                    }
                }
            }
        }
    }

    /**
     * Listener interface for the response callback from the ImageLoaderConfig.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public interface ImageCache {
    }

    private static void assertCallOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

}
