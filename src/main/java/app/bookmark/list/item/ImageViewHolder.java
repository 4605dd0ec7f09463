/*
 * Image rows make the photo open a full-size image detail fragment for the bookmark's
 * originalImageUrl, even though the base bind loaded the thumbnail into the same view. The detail
 * goes into the parent fragment's child fragment manager, with arguments built from the server id,
 * the image URL, the list position and the list's data key.
 */
package app.bookmark.list.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import app.bookmark.util.BookmarkUtils;
import app.bookmark.db.entry.BookmarkEntry;
import app.bookmark.imagepreview.BookmarkImageDetailFragment;
import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;

public class ImageViewHolder extends BookmarkViewHolder
{
	public ImageViewHolder(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent)
	{
		itemView = layoutInflater.inflate(R.layout.bookmark_list_item_image, parent);
		return itemView;
	}

	@Override
	public void bind(final ItemInfo listItem)
	{
		super.bind(listItem);
		BookmarkItem bookmarkItem = listItem.item;
		final BookmarkEntry bookmark = bookmarkItem.getBookmark();
		// These casts run on every bind, even when the layout has no photo view.
		final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) fragment.getParentFragment();
		// The fragment must be a BookmarkListFragment, and its parent must be a
		// app.bookmark.list.dialog.BookmarkListFragment.
		final BookmarkListFragment listFragment = (BookmarkListFragment) fragment;
		if (photoView != null)
		{
			final String bookmarkImageUrl = bookmark.originalImageUrl;
			// With no original image URL, the listener is removed, so one set by an earlier bind
			// of this holder does not remain. Photo visibility stays as the base bind left it.
			if (!BookmarkUtils.isNullOrEmpty(bookmarkImageUrl))
			{
				photoView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (photoView.linkedViewVisible)
						{
							if (listFragment != null)
							{
								listFragment.refreshAdapter(false);
							}
							FragmentTransaction tr = parentFragment
									.getChildFragmentManager()
									.beginTransaction();
							BookmarkImageDetailFragment detailFragment = new BookmarkImageDetailFragment();
							Bundle args = BookmarkImageDetailFragment
									.newArguments(bookmark.serverId.longValue(), bookmarkImageUrl,
											listItem.position,
											listFragment.createDataKey());
							detailFragment.setArguments(args);
							tr.replace(R.id.image_detail_fragment_container, detailFragment);
							tr.show(detailFragment);
							// A plain commit throws IllegalStateException if the activity has
							// already saved its state. The transaction runs later, so
							// setSourceImage is called before the detail fragment is attached.
							tr.commit();
							detailFragment.setSourceImage(photoView, bookmarkImageUrl);
						}
					}
				});
			}
			else
			{
				photoView.setOnClickListener(null);
			}
		}

		String label = "View holder for bookmark: " + bookmark;
	}
}
