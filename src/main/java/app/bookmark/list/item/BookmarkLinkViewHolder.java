/*
 * Link rows add to the shared binding in three ways: they show the bookmark's linkUrl in a URL
 * text view, make row taps open that URL, and use it as the title when the item has none.
 * findViews extends the base lookup with the URL view, so it must run before bind.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import app.bookmark.util.BookmarkUtils;
import app.bookmark.db.entry.BookmarkEntry;

public class BookmarkLinkViewHolder extends BookmarkViewHolder
{
	public TextView urlView;

	public BookmarkLinkViewHolder(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent)
	{
		itemView = layoutInflater.inflate(R.layout.bookmark_list_item_link, parent);
		return itemView;
	}

	@Override
	public void bind(final ItemInfo listItem)
	{
		super.bind(listItem);
		BookmarkItem bookmarkItem = listItem.item;
		final BookmarkEntry bookmark = bookmarkItem.getBookmark();
		final String bookmarkUrl = bookmark.linkUrl;
		if (urlView != null)
		{
			if (bookmarkUrl != null)
			{
				urlView.setText(bookmarkUrl);
				bookmark.serverId.longValue();
				// This runs after super.bind, so it replaces the listener the base bound to
				// endPageUrl, and link rows open linkUrl.
				this.bindClickUrl(bookmarkUrl);
				// titleが無い場合にURLでtitle置換するーーひとまず100文字以内に制限
				if (titleView != null && BookmarkUtils.isNullOrEmpty(bookmarkItem.getTitle()))
				{
					String tempTitle;
					// A 150-character URL becomes its first 99 characters plus "...", 102 in all,
					// while a 99-character URL is shown whole.
					if (bookmarkUrl.length() >= 100)
					{
						tempTitle = bookmarkUrl.substring(0, 99) + "...";
					}
					else
					{
						tempTitle = bookmarkUrl;
					}
					titleView.setText(tempTitle);
					titleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void findViews()
	{
		super.findViews();
		urlView = (TextView) itemView.findViewById(R.id.bookmark_list_item_link_url);
	}
}
