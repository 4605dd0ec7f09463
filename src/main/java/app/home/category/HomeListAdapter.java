/*
 * Binds one category's locally stored top-page items to list rows and starts network loads of more
 * pages for that category. The cursor is supplied from outside through the inherited cursor
 * methods. loadPage starts a LoadTask, which sets the shared loading, showProgress and hasNext
 * flags and reports each outcome to the single LoadListener. Rows are split into two view types by
 * whether the item has a thumbnail URL. ThumbnailBinder loads that URL into a NetworkImageView,
 * and the inherited binding fills the text columns. loadPage refuses a new request while the
 * previous load is still in progress.
 */
package app.home.category;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import app.adapter.AdapterCallback;
import app.task.top.TopPageLoadTask;
import app.visitpage.data.TopItemColumns;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.top.TopItem;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopResponse;

public class HomeListAdapter extends SimpleCursorAdapter
{
    public static final String TAG = CategoryPagerAdapter.class.getSimpleName();

    /**
     * Cursor columns bound, in order, to the views in VIEW_IDS, so both arrays must keep the same
     * length and order; thumbnail_url pairs with R.id.thumbnail.
     */
    public static final String[] PROJECTION =
    { "thumbnail_url", "title", "total_view_count" };

    public static final int[] VIEW_IDS =
    { R.id.thumbnail, R.id.title, R.id.total_view_count };

    /**
     * The most recently started load, kept only so that loadPage can check whether it is still
     * running.
     */
    public LoadTask loadTask;

    public long categoryId;

    /**
     * Starts true in the constructor and is overwritten only by a result that carries a response;
     * the fragment reads it to decide whether to show the load-more footer.
     */
    public boolean hasNext;

    /**
     * The fragment sets this before a load to ask for the footer spinner; every result branch of
     * LoadTask clears it.
     */
    public boolean showProgress;

    /**
     * Set in onPreExecute and cleared on every result branch; loadPage checks it together with the
     * task status to refuse overlapping loads.
     */
    public boolean loading;

    public LayoutInflater inflater;

    public LoadListener listener;

    public class LoadTask extends TopPageLoadTask
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            loading = true;

            // The listener's onFinish runs at the start of a load; the fragment uses it to show
            // the footer spinner when showProgress was set.
            if (listener != null)
            {
                listener.onFinish(HomeListAdapter.this);
            }
        }

        @Override
        public void onPostExecute(TopPageResult result)
        {
            super.onPostExecute(result);

            // 通信エラー
            if (hasError() == true)
            {
                // A transport error leaves hasNext as it was and passes the error held by the task
                // to onFailure.
                showProgress = false;
                loading = false;

                // エラー表示
                if (listener != null)
                {
                    listener.onFailure(HomeListAdapter.this, error);
                }

                return;
            }

            // 取得に失敗(データの取得エラー)
            if ((result.top != null)
                    ? !result.top.isValid()
                    : !result.cached)
            {
                // Reached when a response arrived but is not valid, or when no response arrived
                // and nothing came from cache; for example top null with cached false ends here.
                showProgress = false;
                loading = false;

                // エラー表示
                if (listener != null)
                {
                    listener.onDataError(HomeListAdapter.this);
                }

                return;
            }
            // キャッシュがより新しい
            else if (result.stale)
            {
                // A stale result ends the load without any listener call, so the list keeps what
                // it already shows.
                showProgress = false;
                loading = false;

                return;
            }

            //
            // 通信成功
            //

            if (result.top != null)
            {
                GetTopResponse.Result topResult = result.top.getResult();

                // hasNext becomes true again only if the first category's first page has items and
                // reports a next page; a response with no categories hides load-more. A cached
                // result with no response keeps the old value.
                hasNext = false;

                if (topResult.hasCategories())
                {
                    GetTopResponse.Result.Category category = topResult.getCategories().get(0);

                    if (category.hasPages())
                    {
                        GetTopResponse.Result.Category.Page topPage = category.getPages().get(0);

                        if (topPage.hasItems())
                        {
                            hasNext = topPage.getHasNext();
                        }
                    }
                }
            }

            showProgress = false;
            loading = false;

            if (listener != null)
            {
                listener.onLoadSuccess(HomeListAdapter.this, result);
            }
        }
    }

    public class ThumbnailBinder implements ViewBinder
    {
        @Override
        public boolean setViewValue(View v, Cursor c, int columnIndex)
        {
            // Every bound TextView gets the app typeface before the column check, so text columns
            // still fall through to the default text binding when false is returned.
            if (v instanceof TextView)
            {
                ((TextView) v).setTypeface(App.getTypeface());
            }

            if (columnIndex != c.getColumnIndex("thumbnail_url"))
            {
                return false;
            }

            // The URL is read from the whole row through TopItemColumns, not from columnIndex;
            // returning true tells SimpleCursorAdapter this column is fully handled.
            TopItem topItem = TopItemColumns.fromCursor(c);
            NetworkImageView niv = (NetworkImageView) v;

            niv.setErrorImageResId(R.drawable.no_image_icon);
            niv.setImageUrl(topItem.getThumbnailUrl(), App.getDataRequester());

            return true;
        }
    }

    public HomeListAdapter(Context context, long category)
    {
        // Layout 0 and a null cursor are passed because rows are inflated by newView and the
        // cursor arrives later through changeCursor.
        super(context, 0, null, PROJECTION, VIEW_IDS, 0);

        setViewBinder(new ThumbnailBinder());

        this.categoryId = category;
        hasNext = true;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * next and force go straight into the request. Returns false and starts nothing while a load
     * is marked in progress or the last task is still running; returns true once a new task is
     * executed.
     */
    public final boolean loadPage(boolean next, boolean force)
    {
        if (loading == true)
        {
            return false;
        }

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return false;
        }

        TopPageLoadTask.TopPageRequest request = new TopPageLoadTask.TopPageRequest(categoryId, next, force);

        loadTask = new LoadTask();
        loadTask.execute(request);

        return true;
    }

    /**
     * Must match newView: type 0 is the thumbnail layout and type 1 the no-image layout, so a
     * recycled row is only reused with the same layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        Cursor cursor = (Cursor) getItem(position);
        TopItem topItem = TopItemColumns.fromCursor(cursor);

        if (topItem.hasThumbnailUrl() == true)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover both values returned by getItemViewType.
        return 2;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        TopItem topItem = TopItemColumns.fromCursor(cursor);

        int resId = 0;

        if (topItem.hasThumbnailUrl() == true)
        {
            resId = R.layout.home_list_list_item_default;
            return inflater.inflate(resId, null);
        }
        else
        {
            resId = R.layout.home_list_list_item_no_image;
            return inflater.inflate(resId, null);
        }
    }

    /**
     * Adds a data-error callback to the inherited callbacks. LoadTask calls onFinish at start,
     * then onFailure, onDataError or onLoadSuccess depending on the result.
     */
    public interface LoadListener extends AdapterCallback<TopPageLoadTask.TopPageResult>
    {
        // 取得したデータが不正な場合に呼ばれる
        void onDataError(Adapter adapter);
    }
}
