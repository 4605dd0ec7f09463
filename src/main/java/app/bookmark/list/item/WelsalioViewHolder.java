/*
 * Rows of this kind inflate their layout and run the shared binding, then set the title and
 * thumbnail visibility themselves.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import app.bookmark.util.BookmarkUtils;

/**
 * Welsalio row. The title is always shown, and the thumbnail is shown only when an image URL exists.
 */
public class WelsalioViewHolder extends BookmarkViewHolder
{
	public WelsalioViewHolder(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent)
	{
		itemView = layoutInflater.inflate(R.layout.bookmark_list_item_welsalio, parent);
		return itemView;
	}

	@Override
	public void bind(final ItemInfo listItem)
	{
		super.bind(listItem);
		BookmarkItem bookmarkItem = listItem.item;
		// title
		if (titleView != null)
		{
			// The title is shown even when the base bind hid it for an empty title, in which case
			// it carries null text.
			titleView.setVisibility(View.VISIBLE);
		}
		// thumbnail
		if (photoView != null)
		{
			// Visibility follows the item's getImageUrl, while the base bind loaded the entry's
			// thumbnailUrl into this view.
			if (BookmarkUtils.isNullOrEmpty(bookmarkItem.getImageUrl()))
			{
				photoView.setVisibility(View.GONE);
			}
			else
			{
				photoView.setVisibility(View.VISIBLE);
			}
		}
	}
}
