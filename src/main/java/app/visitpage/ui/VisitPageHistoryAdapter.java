/*
 * Shows visit-history rows from a cursor, choosing a thumbnail layout or a no-image layout for
 * each row. getItemViewType and newView make that choice with the same hasThumbnailImageUrl test,
 * so recycled views match their rows' layouts. ThumbnailViewBinder loads the thumbnail URL itself
 * and leaves the other columns to the default binding.
 */
package app.visitpage.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.R;

import app.visitpage.data.WelsalioContract;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.visitpage.VisitPageHistory;

public class VisitPageHistoryAdapter extends SimpleCursorAdapter {

	/**
	 * Paired by index with VIEW_IDS: the thumbnail column binds to the image view and the title
	 * column binds to the name view.
	 */
	public static final String[] COLUMNS = { "thumbnail_image_url", "title" };
	public static final int[] VIEW_IDS = { R.id.image, jp.quatenex.welsalio.android.viewer.R.id.name };
	public LayoutInflater inflater;

	public class ThumbnailViewBinder implements SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(final View view, final Cursor cursor, int columnIndex) {
			// 画像の場合
			if (columnIndex == cursor.getColumnIndex("thumbnail_image_url")) {
				final VisitPageHistory page = WelsalioContract.VisitPageHistoryColumns.fromCursor(cursor);
				final NetworkImageView thumbnailImageView = (NetworkImageView) view;
				thumbnailImageView.setErrorImageResId(jp.quatenex.welsalio.android.viewer.R.drawable.no_image_icon);

				thumbnailImageView.setImageUrl(page.getThumnailImageUrl(), App.getDataRequester());
				return true;
			}
			// Returning false lets SimpleCursorAdapter apply its default binding, which sets the
			// title as text.
			return false;
		}

	}

	public VisitPageHistoryAdapter(final Context context) {
		// Layout id 0 is never inflated because newView is overridden, and the adapter starts with
		// no cursor.
		super(context, 0, null, COLUMNS, VIEW_IDS, 0);
		setViewBinder(new ThumbnailViewBinder());
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(final int position) {
		VisitPageHistory history = WelsalioContract.VisitPageHistoryColumns.fromCursor((Cursor) getItem(position));
		// Gives 0 for rows with a thumbnail URL and 1 otherwise, which matches the choice in
		// newView and stays within getViewTypeCount.
		return history.hasThumbnailImageUrl() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		VisitPageHistory history = WelsalioContract.VisitPageHistoryColumns.fromCursor(cursor);
		return history.hasThumbnailImageUrl() ? inflater
				.inflate(jp.quatenex.welsalio.android.viewer.R.layout.visit_page_history_list_item_default, null)
				: inflater.inflate(jp.quatenex.welsalio.android.viewer.R.layout.visit_page_history_list_item_no_image, null);
	}
}
