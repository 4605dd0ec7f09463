/*
 * Quote rows replace the base description with a spannable: a quotation-mark icon, a fixed 6dp
 * gap, then the quoted text. The thumbnail becomes a button that opens a full-size image detail.
 * The detail opens as a fragment in the parent fragment's child fragment manager, built with the
 * bookmark's server id, the image URL, the list position and the list's data key.
 */
package app.bookmark.list.item;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import app.bookmark.util.BookmarkUtils;
import app.bookmark.db.entry.BookmarkEntry;
import app.graph.span.FixedWidthSpan;
import app.bookmark.imagepreview.BookmarkImageDetailFragment;
import app.viewer.client.platform.main.ui.bookmark.list.BookmarkListFragment;

public class BookmarkQuoteViewHolder extends BookmarkViewHolder
{
	public BookmarkQuoteViewHolder(Fragment fragment)
	{
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup parent)
	{
		itemView = layoutInflater.inflate(R.layout.bookmark_list_item_citation, parent);
		return itemView;
	}

	@Override
	public void bind(final ItemInfo listItem)
	{
		super.bind(listItem);
		BookmarkItem bookmarkItem = listItem.item;
		final BookmarkEntry bookmark = bookmarkItem.getBookmark();
		final float density = context.getResources().getDisplayMetrics().density;

		// 引用
		if (descriptionView != null)
		{
			// The span layout puts a space drawn as the quotation icon at index 0 and a space with
			// a pixel-fixed width at index 1, and the quote starts at index 2.
			SpannableStringBuilder buff = new SpannableStringBuilder();
			String quotation = bookmark.description;

			buff.append(" ");
			// quotation mark
			buff.setSpan(new ImageSpan(context, R.drawable.quotation_icon), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// space (6dp)
			buff.append(" ");
			// This converts dp to px, rounded to the nearest pixel: density 2.0 gives 12.5 and so
			// 12 px, and density 2.625 gives 16.25 and so 16 px.
			int spaceAfterQuotationMarkDixels = (int) ((6 * density) + 0.5f);
			buff.setSpan(new FixedWidthSpan(spaceAfterQuotationMarkDixels), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// quotation
			if (BookmarkUtils.isNotEmpty(quotation))
			{
				buff.append(quotation);
			}
			// The base bind already hid this view when the description was empty, and visibility
			// is not changed here, so such a row keeps it hidden.
			descriptionView.setText(buff, TextView.BufferType.SPANNABLE);
		}

		if (photoView != null)
		{
			final String bookmarkImageUrl = bookmark.thumbnailUrl;
			if (BookmarkUtils.isNullOrEmpty(bookmarkImageUrl))
			{
				photoView.setVisibility(View.GONE);
			}
			else
			{
				// Both casts run on every bind with a non-empty thumbnail, not only on click, and
				// throw ClassCastException when the fragments are of other types.
				final app.bookmark.list.dialog.BookmarkListFragment parentFragment = (app.bookmark.list.dialog.BookmarkListFragment) fragment
						.getParentFragment();
				final BookmarkListFragment listFragment = (BookmarkListFragment) fragment;
				if (!BookmarkUtils.isNullOrEmpty(bookmarkImageUrl))
				{
					photoView
							.setOnClickListener(new View.OnClickListener()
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
														listItem.position, listFragment.createDataKey());
										detailFragment.setArguments(args);

										tr.replace(R.id.image_detail_fragment_container,
												detailFragment);
										tr.show(detailFragment);
										// commitAllowingStateLoss does not throw when the
										// activity's state is already saved. The transaction runs
										// later, so setSourceImage below is called before the
										// detail fragment is attached.
										tr.commitAllowingStateLoss();
										detailFragment.setSourceImage(photoView, bookmarkImageUrl);
									}
								}
							});
				}
				else
				{
					photoView.setOnClickListener(null);
				}
				photoView.setVisibility(View.VISIBLE);
			}
		}
	}
}
