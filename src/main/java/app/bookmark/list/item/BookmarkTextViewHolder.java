/*
 * Holder for text-style bookmark rows. After the base binding, an entry that is not
 * detail-or-default has its description replaced by a fixed notice that it can no longer be
 * viewed.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bookmark.db.entry.BookmarkEntry;
import jp.quatenex.welsalio.android.viewer.R;

/**
 * テキスト形式のしおりリスト項目のホルダ。
 */
public class BookmarkTextViewHolder extends BookmarkViewHolder {

	public BookmarkTextViewHolder(Fragment fragment) {
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		itemView = inflater.inflate(R.layout.bookmark_list_item_text, container);

		return itemView;
	}

	@Override
	public void bind(ItemInfo item) {
		super.bind(item);

		BookmarkEntry entry = item.item.getBookmark();
		// In the other case, the description text and visibility set by super.bind stay as they
		// are.
		if (!entry.isDetailOrDefault()) {
			// まとめから削除または非表示になったため閲覧できない場合。
			TextView descriptionView = this.descriptionView;
			if (descriptionView != null) {
				descriptionView.setText("まとめから削除または非表示にされたため閲覧できません。");
				this.descriptionView.setVisibility(View.VISIBLE);
			}
		}
	}
}
