/*
 * Binds video-style bookmark rows. After the base binding, the photo becomes a tap target that
 * opens the bookmark's linkUrl through YouTubeLauncher, or is made unclickable when the link is
 * blank.
 */
package app.bookmark.list.item;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.bookmark.db.entry.BookmarkEntry;
import app.media.YouTubeLauncher;
import app.bookmark.util.BookmarkUtils;
import jp.quatenex.welsalio.android.viewer.R;

/**
 * 動画形式のしおりリスト項目のホルダ。
 */
public class BookmarkVideoViewHolder extends BookmarkViewHolder {

    public BookmarkVideoViewHolder(Fragment fragment) {
        super(fragment);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        itemView = inflater.inflate(R.layout.bookmark_list_item_video, container);
        return itemView;
    }

    @Override
    public void bind(ItemInfo item) {
        super.bind(item);

        final BookmarkEntry bookmark = item.item.getBookmark();

        if (photoView != null) {
            // 動画へ移動するリンク部分
            final String linkUrl = bookmark.linkUrl;
            // Only a non-blank link installs a click handler. Otherwise any listener left from a
            // previous bind is cleared.
            if (BookmarkUtils.isNotBlank(linkUrl)) {
                ImageView photoView = this.photoView;
                if (photoView != null) {
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 動画を開く。
                            YouTubeLauncher youTubeLauncher = new YouTubeLauncher(context);
                            // A launcher is created on each tap with the holder's context, using
                            // the URL captured at bind time.
                            youTubeLauncher.open(linkUrl);
                        }
                    });
                }
            } else {
                // Clearing the listener does not reset clickability, so setClickable(false) is
                // also needed to stop the photo from acting as a tap target.
                photoView.setOnClickListener(null);
                photoView.setClickable(false);
            }
        }

        String message = "View holder for bookmark: " + bookmark;
    }
}
