/*
 * Holder for topic-style bookmark rows. It only supplies the topic item layout; binding comes
 * entirely from BookmarkViewHolder.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * トピック形式のしおりリスト項目のホルダ。
 */
public class BookmarkTopicViewHolder extends BookmarkViewHolder {

	public BookmarkTopicViewHolder(Fragment fragment) {
		super(fragment);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		itemView = inflater.inflate(R.layout.bookmark_list_item_topic, container);
		return itemView;
	}

}
