/*
 * Parsed reply of the bookmark list call: a Result with one page of bookmarks, the paging values
 * hasNext, lastBookmarkId and limit, and the item counts. lastBookmarkId shares its name with the
 * lastBookmarkId query parameter that BookmarkRepository.getBookmarks sends.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.bookmark.Bookmark;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetBookmarksResponse extends WebServiceRepositoryResponse {

    /**
     * Non-static inner class, so each Result belongs to an enclosing GetBookmarksResponse.
     */
    public class Result {
        /** ブックマークリスト */
        public List<Bookmark> bookmarks;
        /** 次の要素があるか */
        public boolean hasNext;
        /** 最後のブックマークのID */
        public long lastBookmarkId;
        /** 一回のリクエストで取得できる件数 */
        public int limit;
        /** APIレスポンスに実際に取得できたブックマークの件数 */
        public int resultItemCount;
        /** 全体のブックマークの数 */
        public int totalItemCount;

        /**
         * ブックマークリストがあるか
         *
         * @return
         */
        public boolean hasBookmarks() {
            // Null and empty lists both count as no bookmarks; check this before iterating
            // getBookmarks(), which can return null.
            return bookmarks != null && bookmarks.size() > 0;
        }

        /**
         * ブックマークリストを返す。
         *
         * @return
         */
        public List<Bookmark> getBookmarks() {
            return bookmarks;
        }

        /**
         * 次の要素があるかを返す。
         *
         * @return
         */
        public boolean getHasNext() {
            return hasNext;
        }

        /**
         * 最後のブックマークのIDを返す。
         *
         * @return
         */
        public long getLastBookmarkId() {
            return lastBookmarkId;
        }

        /**
         * 一回のリクエストで取得できる件数を返す。
         *
         * @return
         */
        public int getLimit() {
            return limit;
        }

        /**
         * APIレスポンスに実際に取得できたブックマークの件数を返す。
         *
         * @return
         */
        public int getResultItemCount() {
            return resultItemCount;
        }

        /**
         * 全体のブックマークの数を返す。
         *
         * @return
         */
        public int getTotalItemCount() {
            return totalItemCount;
        }
    }

    /** リザルト */
    public Result result;

    /**
     * リザルトを返す。
     *
     * @return
     */
    public Result getResult() {
        // Null when the reply carried no result, so check it before calling hasBookmarks().
        return result;
    }
}
