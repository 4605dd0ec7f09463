/*
 * Request body for adding bookmarks: an array of Bookmark entries, the add source and an optional
 * socialPost array. The single-bookmark and two-argument constructors delegate to the
 * three-argument one. The single-bookmark form wraps its bookmark in a one-element array, and both
 * leave socialPost null.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

public class AddBookmarksRequest {
    public final Bookmark[] bookmarks;
    public final String from;
    public final String[] socialPost;

    public static class Bookmark {
        /**
         * Fully qualified because this nested Bookmark class hides the data-layer Bookmark name.
         */
        public final jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark.BookmarkType bookmarkType;
        public final String url;

        /**
         * Only bookmarkType and url are set at construction; these optional fields stay null until
         * assigned.
         */
        public String title;
        public String text;
        public long[] tagIds;
        public String source;
        public String sourceUrl;

        public Bookmark(jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark.BookmarkType bookmarkType, String url) {
            this.bookmarkType = bookmarkType;
            this.url = url;
        }
    }


    public AddBookmarksRequest(Bookmark bookmark, String from) {
        this(get(bookmark), from, null);
    }

    public AddBookmarksRequest(Bookmark[] bookmarks, String from) {
        this(bookmarks, from, null);
    }

    public AddBookmarksRequest(Bookmark[] bookmarks, String from, String[] socialPost) {
        this.bookmarks = bookmarks;
        this.from = from;
        this.socialPost = socialPost;
    }

    public static Bookmark[] get(Bookmark bookmark) {
        return new Bookmark[] { bookmark };
    }
}
