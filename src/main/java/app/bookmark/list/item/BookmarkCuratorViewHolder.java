/*
 * Curator rows inflate their own layout and run the shared base binding. They then replace the
 * title with a line built from the curator's nickname. The string resource is a format template
 * filled with userNick and parsed by Html.fromHtml, so markup in the template shows as styling.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import app.bookmark.util.BookmarkUtils;
import app.bookmark.db.entry.BookmarkEntry;

public class BookmarkCuratorViewHolder extends BookmarkViewHolder
{
	public BookmarkCuratorViewHolder(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent)
	{
		itemView = layoutInflater.inflate(R.layout.bookmark_list_item_curator, parent);
		return itemView;
	}

	@Override
	public void bind(final ItemInfo listItem)
	{
		super.bind(listItem);
		final BookmarkItem bookmarkItem = listItem.item;
		final BookmarkEntry entry = bookmarkItem.getBookmark();
		final String curatorName = entry.userNick;
		// When the nickname is empty, the title is hidden, even if the base bind had shown the
		// bookmark's own title.
		if (titleView != null && BookmarkUtils.isNotEmpty(curatorName))
		{
			titleView.setText(Html.fromHtml(String.format(
					context.getResources().getString(R.string.bookmark_list_item_curator_usernick_template), curatorName)));
			titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.GONE);
		}
	}
}
