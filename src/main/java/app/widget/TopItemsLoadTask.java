/*
 * Fetches the top item list in the background and builds the widget's RemoteViews from it: a
 * flipper of pages, each holding up to itemsPerPage item rows with borders between them. Items
 * without a thumbnail URL get a placeholder image at once. The others queue a Volley image request
 * whose listeners scale and mask the bitmap, store it through AppWidgetImageProvider and point the
 * item's image at it. Every finished item, whether loaded, failed or without an image, goes
 * through onItemDone, which counts it against itemCount and, once all are done, stops the
 * thumbnail queue and hands rootViews to the callback. When nothing is returned, or building fails
 * with IllegalStateException, onLoaded is called instead.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import app.bookmark.util.BookmarkUtils;
import util.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.provider.appwidget.AppWidgetImageProvider;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWebViewFacadeActivity;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopRequest;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopResponse;
import jp.quatenex.welsalio.android.viewer.repository.top.TopRepository;

public class TopItemsLoadTask extends AsyncTask<Void, Void, List<TopItem>> {
    
    /**
     * Receives the outcome: onLoaded when there is nothing to show or building failed, and
     * onItemsLoaded each time a built view tree is ready to push.
     */
    public static interface LoadCallback {
        public void onLoaded();

        // 全アイテムの読み込みが終わったviewsでwidgetを更新する
        public void onItemsLoaded(RemoteViews views);
    }
    /**
     * Marker type with no methods; the listeners cast it to ItemCallback to reach the owning task,
     * so any other implementation would fail that cast.
     */
    public static interface ThumbnailCallback {
    }
    
    public static final String TAG = TopItemsLoadTask.class.getSimpleName();
    public final int itemsPerPage;
    public final int appWidgetId;
    public    final RemoteViews rootViews;
    /**
     * Number of items being shown, set in onPostExecute before any item is counted; it stays zero
     * until then, which keeps onItemDone from finishing early.
     */
    public     int itemCount;
    /**
     * Items finished so far, whether with a thumbnail, a placeholder or an error image.
     */
    public int loadedCount;
    public final Context context;
    public final LoadCallback callback;
    public final WidgetConfig.WidgetSize size;
    /**
     * Holds the request queue only while thumbnails are still pending, so that onItemDone can stop
     * it after the last one; otherwise null.
     */
    private RequestQueue thumbnailQueue;
   

    public TopItemsLoadTask(final Context context, final LoadCallback callback, final WidgetConfig conf, int appWidgetId) {
        super();
        this.itemsPerPage = conf.itemsPerPage;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.callback = callback;
        this.itemCount = 0;
        this.size = conf.size;
        this.loadedCount = 0;
        // rootViewを作って root > item > item ...
        rootViews = new RemoteViews(context.getPackageName(), conf.layoutResId);
        // Starts the flipper empty so the pages added in onPostExecute are its only children.
        rootViews.removeAllViews(R.id.appwidget_flipper);
        
        // The logo is white or black, following the widget's stored text color setting.
        int logoResource = WidgetHelper.getLogoResource(context, appWidgetId);
        rootViews.setImageViewResource(R.id.appwidget_logo, logoResource);
        
        float density = context.getResources().getDisplayMetrics().density;
    }
    
    /**
     * Counts one more finished item; when the count reaches itemCount it shows the item container,
     * stops and drops any pending queue, and pushes the given views. Every caller passes
     * rootViews, so the whole tree is re-sent.
     */
    public void onItemDone(RemoteViews targetViews) {
        loadedCount++;
        if (itemCount != 0 && itemCount == loadedCount) {
          targetViews.setViewVisibility(R.id.appwidget_item_container, View.VISIBLE);
          if (thumbnailQueue != null) {
              thumbnailQueue.stop();
              thumbnailQueue = null;
          }
          this.callback.onItemsLoaded(targetViews);
        }
    }

    @Override
    public List<TopItem> doInBackground(Void... params) {
        GetTopResponse response;
        try {
            // Any failure of the fetch yields null, which onPostExecute handles like an empty
            // list.
            response = TopRepository.getTop(new GetTopRequest(1L, 1));
        } catch (Exception e) {
            return null;
        }
        // From a valid response only the items of category 1, page 1 are used; a valid response
        // without that page gives an empty list rather than null.
        if (response.isValid()) {
            for (GetTopResponse.Result.Category categoryData : response.getResult().getCategories()) {
                if (categoryData.getCategory() == 1L) {
                    List<GetTopResponse.Result.Category.Page> pages = categoryData.getPages();
                    for (GetTopResponse.Result.Category.Page page : pages) {
                        if (page.getPage() == 1) {
                            return page.getItems();
                        }
                    }
                }
            }
            return new ArrayList<TopItem>();
        }
        return null;
    }
    
	@Override
	public void onPostExecute(List<TopItem> result) {
        try {
				// With no items nothing is built and the callback's onLoaded decides what to show.
				if ((result == null) || (result.isEmpty())) {
					callback.onLoaded();
					return;
				}
				itemCount = result.size();
				// One queue per run; it is started only after every request has been added.
				RequestQueue requestQueue = StringUtils.newRequestQueue(context);

				// Example: 6 items with itemsPerPage 3 give 2 pages, with items 1–3 on the first
				// page and 4–6 on the second.
				// A last page that is not full still gets a container, so its items have somewhere to go.
				int rowCount = (result.size() + itemsPerPage - 1) / itemsPerPage;
				RemoteViews[] children = new RemoteViews[rowCount];
				for (int i = 0; i < rowCount; i++) {
					children[i] = new RemoteViews(context.getPackageName(),
							R.layout.appwidget_item_container);
					children[i]
							.removeAllViews(R.id.appwidget_item_container);
				}
				// Index of the page being filled; it advances each time a page is attached to the
				// flipper.
				int childCursor = 0;
				for (int i = 0; i < result.size(); i++) {
					TopItem item = result.get(i);
					RemoteViews itemViews = new RemoteViews(
							context.getPackageName(), R.layout.appwidget_item);

					itemViews.setTextViewText(com.facebook.R.id.title, item.getTitle());
					// The text color is read from preferences for every item.
					int textColor = WidgetHelper.getTextColor(context, this.appWidgetId);
					itemViews.setTextColor(com.facebook.R.id.title, textColor);
					
					// Every item starts with the loading image, replaced below or later by the
					// thumbnail listeners.
					itemViews.setViewVisibility(com.facebook.R.id.image, View.VISIBLE);
					itemViews.setImageViewResource(com.facebook.R.id.image, R.drawable.appwidget_image_loading_span);
					itemViews.setOnClickPendingIntent(R.id.widgetItem,
							createItemIntent(context, item, appWidgetId));

					if (TextUtils.isEmpty(item.getThumbnailUrl())) {
						itemViews.setViewVisibility(com.facebook.R.id.image, View.VISIBLE);
						itemViews.setImageViewResource(com.facebook.R.id.image,
								R.drawable.appwidget_no_image);	

						// Counted as done at once; because itemCount is already set, a list with
						// no thumbnails at all reaches the total on its last item inside this
						// loop.
						onItemDone(rootViews);
					} else {
						// The index i becomes the image slot in the provider URI, so each item
						// gets its own content URI.
						ThumbnailRequest thumbnailRequest = new ThumbnailRequest(
								item.getThumbnailUrl(), itemViews,
								new ItemCallback(this), i, context);
						// 画像もってくるやつ　　キューに貯める感じ
						requestQueue.add(thumbnailRequest);
					}

					children[childCursor].addView(R.id.appwidget_item_container,
							itemViews);

					// A page is attached to the flipper when it is full or holds the list's last
					// item. Inside a page, a border goes after every item except the page's last.
					if ((i + 1) % itemsPerPage == 0 || (i + 1) == result.size()) {
						rootViews.addView(R.id.appwidget_flipper,
								children[childCursor]);
						childCursor++;
					} else if ((i + 1) != result.size()) {
						RemoteViews borderViews = new RemoteViews(
								context.getPackageName(),
								R.layout.appwidget_item_border);
						children[childCursor].addView(
								R.id.appwidget_item_container, borderViews);
					}
				}
				// If every item finished without a network request, the queue is stopped at once;
				// otherwise it is kept so that the last onItemDone stops it.
				requestQueue.start();
				if (loadedCount == itemCount) {
					requestQueue.stop();
				} else {
					thumbnailQueue = requestQueue;
				}

			// Pushes the tree right away with placeholders in place; onItemDone pushes it again
			// when the last thumbnail finishes, so onItemsLoaded can run more than once per task.
			rootViews.setViewVisibility(R.id.appwidget_item_container,
					View.VISIBLE);
			this.callback.onItemsLoaded(rootViews);
        } catch (IllegalStateException e) {
        	// An IllegalStateException while building falls back to the same path as an empty
        	// list.
        	callback.onLoaded();
			return;
        }
	}
	
    /**
     * Builds the tap target for one item: small widgets pass 1 and other sizes pass 2 to
     * createNewTaskIntent, and the extras carry the widget id and the mission id.
     */
    public final PendingIntent createItemIntent(Context context, TopItem item, int appWidgetId) {
        Intent intent = null;
        if (WidgetConfig.WidgetSize.APPWIDGET_SMALL.equals(size)) {
            intent = WelsalioWebViewFacadeActivity.createNewTaskIntent(context, item.getUrl(), 1);
        } else {
            intent = WelsalioWebViewFacadeActivity.createNewTaskIntent(context, item.getUrl(), 2);   
        }
        intent.setAction("bundle.key.itemz");
        intent.putExtra("MATOMEAPPWIDID", (int) appWidgetId);
        intent.putExtra("MATOMEAPPWIDITEMID", (long) item.getMissionId());
        // The request code joins the widget id with characters 7–8 of the mission id: widget 12
        // and mission 123456789012 give "12" + "89" = 1289. A mission id shorter than 9 digits, or
        // a result outside int range, throws and leaves the code at 1. FLAG_CANCEL_CURRENT cancels
        // any matching earlier pending intent so the new extras take effect.
        int requestCode = 1;
        try {
            String missionid = Long.toString(item.getMissionId());
            requestCode = Integer.parseInt(Integer.toString(appWidgetId) + missionid.substring(7, 9));
        } catch (Exception e) {  
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    
    /**
     * Handles a downloaded thumbnail for the item at index, writing into that item's views.
     */
    public class BitmapListener implements Response.Listener<Bitmap> {
        public RemoteViews views;
        public ThumbnailCallback callback;
        public int index;
        public Context context;

        public BitmapListener(RemoteViews views, ThumbnailCallback callback, int index, Context context) {
            this.views = views;
            this.callback = callback;
            this.context = context;
            this.index = index;
        }

        @Override
		public void onResponse(Bitmap response) {
			Bitmap bitmap = response;
			try {
				views.setViewVisibility(com.facebook.R.id.image, View.VISIBLE);
				// A mutable ARGB_8888 copy is made when the decoded bitmap is immutable.
				if (!bitmap.isMutable()) {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				// Scales to a fixed height of 46 dp and keeps the aspect ratio: at density 2 the
				// height is 92 px, and a 200×100 bitmap becomes 184×92.
				int scaledHeight = (int) (46 * context.getResources()
						.getDisplayMetrics().density);
				int scaledWidth = (int) (bitmap.getWidth() * scaledHeight / (double) bitmap
						.getHeight());
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
						scaledWidth, scaledHeight, true);
				Bitmap resultBitmap = BookmarkUtils.maskBitmap(this.context,
						scaledBitmap, R.drawable.thum_mask);
				// The masked bitmap is stored under this widget id and item index and then
				// recycled; the image view is pointed at a content URI built from the provider
				// authority string, the widget id and the index.
				AppWidgetImageProvider.saveWidgetImage(resultBitmap,
						appWidgetId, index, context);
				resultBitmap.recycle();
				views.setUri(com.facebook.R.id.image, "setImageURI",
						Uri.parse(String.format("content://%s/%d/%d", context
								.getResources().getString(
										R.string.app_widget_image_provider),
								appWidgetId, index)));
			} catch (Throwable e) {
				// 失敗してもこのアイテムは完了扱いにする
			}

			// Reaches the task through ItemCallback and reports the item done; rootViews, not
			// views, is what gets pushed.
			ItemCallback callCallbak = (ItemCallback) callback;
			callCallbak.loader.onItemDone(rootViews);
        }
    }
    
    /**
     * On a failed download, after Volley's retries, shows the no-image drawable and still counts
     * the item as done.
     */
    public class ErrorListener implements Response.ErrorListener {
        public RemoteViews views;
        public ThumbnailCallback callback;

        public ErrorListener(RemoteViews views, ThumbnailCallback callback) {
            this.views = views;
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            views.setViewVisibility(com.facebook.R.id.image, View.VISIBLE);
            views.setImageViewResource(com.facebook.R.id.image, R.drawable.appwidget_no_image);
            ItemCallback callCallbak = (ItemCallback) callback;
            callCallbak.loader.onItemDone(rootViews);
        }
    }

    public class ThumbnailRequest extends ImageRequest {
        public ThumbnailRequest(String thumbnailUrl, RemoteViews views, ThumbnailCallback callback, int index, Context context) {
            // A maximum width and height of 0 leave the decoded size unlimited; scaling happens in
            // BitmapListener.
            super(
                thumbnailUrl, 
                new BitmapListener(views, callback, index, context), 
                0, 
                0, 
                ImageView.ScaleType.CENTER_INSIDE, 
                Bitmap.Config.ARGB_8888, 
                new ErrorListener(views, callback));
            // The timeout starts at 10 s, with up to 2 retries and a backoff multiplier of 2.
            setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0F));
        }
    }
}
