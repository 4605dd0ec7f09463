/*
 * This is the base for bookmark list rows: a subclass inflates its layout in createView, findViews
 * then looks up the shared child views by id, and bind fills them from an ItemInfo. Any view field
 * may be null when the layout lacks that id, and bind skips each missing view. Subclasses call
 * super.bind first and then adjust what it set, including the row click listener, which
 * bindClickUrl installs as a UrlClickListener on the row root. ViewHolderListener carries a
 * bookmark server id for check-change callbacks.
 */
package app.bookmark.list.item;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

import java.util.ArrayList;
import java.util.List;

import app.bookmark.util.BookmarkUtils;
import app.bookmark.db.entry.BookmarkEntry;
import app.bookmark.db.entry.BookmarkTagPairEntry;
import app.format.LabelItem;
import app.format.LabelRenderer;
import app.graph.span.ResourceDrawableSpan;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.bookmark.lp.model.BookmarkLpItem;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.data.bookmark.BookmarkItem;
import jp.quatenex.welsalio.android.viewer.ui.widget.CheckableRelativeLayout;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public abstract class BookmarkViewHolder
{
	public final Fragment fragment;
	public final Context context;
	/**
	 * createView sets this, and findViews reads every other view field through it.
	 */
	public View itemView;
	/**
	 * This is the row root: bindClickUrl puts the URL listener here, and titleClickListener
	 * forwards to it.
	 */
	public ViewGroup clickTarget;
	public TextView titleView;
	public ScalingNetworkImageView faviconView;
	public TextView descriptionView;
	public CheckableRelativeLayout checkableLayout;
	public ScalingNetworkImageView photoView;
	public RelativeLayout bookmarkImageArea;
	public TextView sourceView;
	public TextView copyrightView;
	public TextView noteView;
	public TextView tagsView;
	public View locationIconView;
	public TextView locationNameView;
	public TextView locationAddressView;
	public ViewGroup footerView;

	/**
	 * The title and description views share this listener, so a tap on them acts like a tap on the
	 * row root, and no listener runs when no URL was bound.
	 */
	public final View.OnClickListener titleClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			clickTarget.performClick();
		}
	};

	public BookmarkViewHolder(Fragment fragment)
	{
		this.fragment = fragment;
		// getActivity returns null if the fragment is not attached at this moment, and later calls
		// on context such as getString would then fail.
		context = fragment.getActivity();
	}

	/**
	 * Create a View for this type of item.
	 */
	public abstract View createView(LayoutInflater layoutInflater, ViewGroup parent);

	/**
	 * This returns early with every field untouched when createView has not set itemView. Ids
	 * missing from the layout give null fields, and the casts assume each found id has the
	 * expected widget type.
	 */
	public void findViews()
	{
		if (itemView == null)
		{
			return;
		}
		clickTarget = (ViewGroup) itemView;

		titleView = (TextView) itemView.findViewById(R.id.title);
		if (titleView != null)
		{
			titleView.setOnClickListener(titleClickListener);
		}
		checkableLayout = (CheckableRelativeLayout) itemView.findViewById(R.id.checkbox);
		descriptionView = (TextView) itemView
				.findViewById(R.id.description);
		if (descriptionView != null)
		{
			descriptionView.setOnClickListener(titleClickListener);
		}

		photoView = (ScalingNetworkImageView) itemView
				.findViewById(R.id.photo);
		bookmarkImageArea = (RelativeLayout) itemView
				.findViewById(R.id.bookmark_image_area_if_exists);
		faviconView = (ScalingNetworkImageView) itemView
				.findViewById(R.id.welsalio_favicon_image);
		sourceView = (TextView) itemView
				.findViewById(R.id.source);
		copyrightView = (TextView) itemView
				.findViewById(R.id.feed_list_item_media_copyright);
		locationIconView = itemView
				.findViewById(R.id.bookmark_item_location_icon);
		locationNameView = (TextView) itemView
				.findViewById(R.id.bookmark_item_location_spot_name);
		locationAddressView = (TextView) itemView
				.findViewById(R.id.bookmark_item_location_address);
		noteView = (TextView) itemView
				.findViewById(R.id.bookmark_item_note);
		tagsView = (TextView) itemView
				.findViewById(R.id.tags_text);
		footerView = (ViewGroup) itemView
				.findViewById(R.id.bookmark_list_item_footer);
	}

	/**
	 * Most values come from data.getBookmark(), while type, tag pairs and whitelist labels come
	 * from data itself. The row click is bound last, so subclasses that call bindClickUrl after
	 * super.bind override it.
	 */
	public void bind(ItemInfo listItem)
	{
		BookmarkItem data = listItem.item;
		BookmarkEntry bookmark = data.getBookmark();
		bookmark.id.longValue();
		if (titleView != null)
		{
			String title = bookmark.title;
			if (BookmarkUtils.isNotEmpty(title))
			{
				ListItemType type = data.getType();
				if (BookmarkUtils.isNullOrEmpty(title))
				{
					title = "";
				}
				else
				{
					// Only LINK and PHOTO titles are clipped: a 120-character title becomes its
					// first 98 characters plus "...", 101 in all, and a 99-character title is kept
					// whole.
					switch (type)
					{
					case LINK:
					case PHOTO:
						// Clip long link and photo titles.
						if (title.length() > 99)
						{
							title = title.substring(0, 98).concat("...");
						}
						break;
					default:
						break;
					}
				}
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			else
			{
				titleView.setText(null);
				titleView.setVisibility(View.GONE);
			}
		}
		if (descriptionView != null)
		{
			String description = bookmark.description;
			if (BookmarkUtils.isNotEmpty(description))
			{
				descriptionView.setText(description);
				descriptionView.setVisibility(View.VISIBLE);
			}
			else
			{
				descriptionView.setText(null);
				descriptionView.setVisibility(View.GONE);
			}
		}
		if (faviconView != null)
		{
			faviconView.load(bookmark.faviconUrl, App.getDataRequester());
		}
		if (photoView != null)
		{
			String thumbnailUrl = bookmark.thumbnailUrl;
			// load is called even for an empty URL. Only the image area's visibility reacts to an
			// empty thumbnail, and photoView's own visibility is left to subclasses.
			photoView.load(thumbnailUrl,
					App.getDataRequester());
			if (bookmarkImageArea != null)
			{
				if (BookmarkUtils.isNotEmpty(thumbnailUrl))
				{
					bookmarkImageArea.setVisibility(View.VISIBLE);
				}
				else
				{
					bookmarkImageArea.setVisibility(View.GONE);
				}
			}
		}
		if (checkableLayout != null)
		{
			checkableLayout.setChecked(listItem.checked);
		}
		List<BookmarkTagPairEntry> tagPairs = data.getTagPairs();
		if (tagsView != null)
		{
			// An empty list hides the view, but a list whose tags all have empty text still shows
			// it with empty text.
			if (tagPairs.isEmpty())
			{
				tagsView.setVisibility(View.GONE);
			}
			else
			{
				// Each kept tag is a space carrying the tag icon, then the text and a trailing
				// space, with one more space between tags. For example, tags "a" and "bc" give " a
				// bc " with icons at index 0 and 4.
				SpannableStringBuilder buff = new SpannableStringBuilder();
				for (BookmarkTagPairEntry tagPair : tagPairs)
				{
					String tagText = tagPair.tagText;
					if (tagText.length() == 0)
					{
						continue;
					}
					// The margin for the previous ImageSpan.
					if (buff.length() > 0)
					{
						buff.append(" ");
					}
					buff.append(" ");
					buff.setSpan(new ResourceDrawableSpan(context,
							R.drawable.tag_editing_graytag2,
							2), buff.length() - 1,
							buff.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// This branch runs only when Build.MANUFACTURER equals the literal checked
					// here, and "ab" becomes "a b " with each space at a tenth of the text size.
					if ("samsung".equals(Build.MANUFACTURER))
					{
						// Follow every char with a shrunken space so the tag can wrap between chars.
						float sizeFactor = 0.1f;
						for (int i = 0; i < tagText.length(); i++)
						{
							// Yes, we need a new object for each char. Otherwise the second and later spans will be ignored.
							RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeFactor);
							buff.append(tagText.substring(i, i + 1));
							buff.append(" ");
							buff.setSpan(sizeSpan, buff.length() - 1, buff.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					else
					{
						buff.append(tagText);
						// The margin for the next ImageSpan.
						buff.append(" ");
					}
				}
				tagsView.setText(buff, TextView.BufferType.SPANNABLE);
				tagsView.setVisibility(View.VISIBLE);
			}
		}
		if (titleView != null)
		{
			// This is reset on every bind so the title wraps over any number of lines with no
			// ellipsis, whatever the layout declares.
			titleView.setMaxLines(Integer.MAX_VALUE);
			titleView.setEllipsize(null);
		}
		if (locationIconView != null)
		{
			// The icon shows when either spot name or address is non-empty. The name and address
			// lines are then each shown or hidden on their own, and all three hide when both are
			// empty.
			if (BookmarkUtils.isNotEmpty(bookmark.spotName)
					|| BookmarkUtils.isNotEmpty(bookmark.address))
			{
				locationIconView.setVisibility(View.VISIBLE);
				if (locationNameView != null)
				{
					if (BookmarkUtils.isNotEmpty(bookmark.spotName))
					{
						locationNameView.setText(bookmark.spotName);
						locationNameView.setVisibility(View.VISIBLE);
					}
					else
					{
						locationNameView.setVisibility(View.GONE);
					}
				}
				if (locationAddressView != null)
				{
					if (BookmarkUtils.isNotEmpty(bookmark.address))
					{
						locationAddressView.setText(bookmark.address);
						locationAddressView.setVisibility(View.VISIBLE);
					}
					else
					{
						locationAddressView.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				locationIconView.setVisibility(View.GONE);
				if (locationNameView != null)
				{
					locationNameView.setVisibility(View.GONE);
				}
				if (locationAddressView != null)
				{
					locationAddressView.setVisibility(View.GONE);
				}
			}
		}
		if (noteView != null)
		{
			if (BookmarkUtils.isNotEmpty(bookmark.note))
			{
				noteView.setText(bookmark.note);
				noteView.setVisibility(View.VISIBLE);
			}
			else
			{
				noteView.setVisibility(View.GONE);
			}
		}
		// whitelistLabels
		List<LabelItem> labels = null;
		if (data.getWhitelistLabels().size() > 0)
		{
			List<BookmarkLpItem> labelItems = data.getWhitelistLabels();
			if (labelItems != null && labelItems.size() != 0)
			{
				labels = new ArrayList<LabelItem>();
				for (BookmarkLpItem label : labelItems)
				{
					LabelItem labelItem;
					// The first label type is an image, the second a text; others are skipped.
					int ordinal = label.type.ordinal();
					if (ordinal == 0)
					{
						labelItem = new LabelItem(2,
								label.imageUrl, label.width, label.height);
					}
					else if (ordinal == 1)
					{
						labelItem = new LabelItem(1, label.text);
					}
					else
					{
						continue;
					}
					labels.add(labelItem);
				}
			}
		}
		bindLabels(labels);
		// source
		if (sourceView != null)
		{
			// The source line appears only for items without whitelist labels, and source is
			// preferred over redirectLinkUrl. For example, an empty source and a redirectLinkUrl
			// of "u" give the localized source label, ": " and "u".
			if (data.getWhitelistLabels().size() <= 0
					&& (BookmarkUtils.isNotEmpty(bookmark.source) || BookmarkUtils
							.isNotEmpty(bookmark.redirectLinkUrl)))
			{
				if (BookmarkUtils.isNotEmpty(bookmark.source))
				{
					sourceView.setText(context
							.getString(R.string.bookmark_register_label_common_source_label)
							+ ": " + bookmark.source);
				}
				else if (BookmarkUtils.isNotEmpty(bookmark.redirectLinkUrl))
				{
					sourceView.setText(context
							.getString(R.string.bookmark_register_label_common_source_label)
							+ ": " + bookmark.redirectLinkUrl);
				}
				sourceView.setVisibility(View.VISIBLE);
			}
			else
			{
				sourceView.setVisibility(View.GONE);
			}
		}
		/////////////
		// URL
		/////////////
		String originalUrl = bookmark.linkUrl;
		String redirectedUrl = bookmark.endPageUrl;
		// endPageUrl wins over linkUrl whenever it is non-empty.
		if (BookmarkUtils.isNotEmpty(redirectedUrl))
		{
			bookmark.serverId.longValue();
			this.bindClickUrl(redirectedUrl);
		}
		else
		{
			bookmark.serverId.longValue();
			this.bindClickUrl(originalUrl);
		}
	}

	/**
	 * This does nothing before findViews has set clickTarget. A URL that isNotEmpty rejects
	 * removes any earlier listener, so the row, and the title and description that forward to it,
	 * stop opening a page.
	 */
	public void bindClickUrl(String url)
	{
		if (clickTarget != null)
		{
			if (BookmarkUtils.isNotEmpty(url))
			{
				clickTarget.setOnClickListener(new UrlClickListener(this, url));
			}
			else
			{
				clickTarget.setOnClickListener(null);
			}
		}
	}

	public void bindLabels(List<LabelItem> labels)
	{
		if (copyrightView != null)
		{
			if (labels != null)
			{
				LabelRenderer.render(context, labels, copyrightView);
				copyrightView.setVisibility(View.VISIBLE);
			}
			else
			{
				copyrightView.setText(null);
				copyrightView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This is the input to bind: the bookmark item, whether its row is checked, and its list
	 * position, which image rows pass to the detail fragment.
	 */
	public static class ItemInfo
	{
		public BookmarkItem item;

		/** check mark. */
		public boolean checked;

		public int position;

		@Override
		public String toString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("BookmarkListItemInfo [item=");
			buff.append(item);
			buff.append(", checked=");
			buff.append(checked);
			buff.append(", expanded=");
			buff.append(false);
			buff.append(", position=");
			buff.append(position);
			buff.append("]");
			return buff.toString();
		}
	}

	/**
	 * This check-change callback is tied to one bookmark by its server id, and subclasses supply
	 * the listener method itself.
	 */
	public abstract static class ViewHolderListener implements CheckableRelativeLayout.OnCheckedChangeListener
	{
		public long mBookmarkServerId;

		public ViewHolderListener(long bookmarkServerId)
		{
			mBookmarkServerId = bookmarkServerId;
		}

		@Override
		public String toString()
		{
			StringBuilder buff = new StringBuilder();
			buff.append("BookmarkViewHolderListener [mBookmarkServerId=");
			buff.append(mBookmarkServerId);
			buff.append(", toString()=");
			// The superclass here is Object, so this adds the class name and hash code.
			buff.append(super.toString());
			buff.append("]");
			return buff.toString();
		}
	}
}
