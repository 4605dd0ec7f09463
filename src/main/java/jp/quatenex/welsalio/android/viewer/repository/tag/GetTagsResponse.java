/*
 * Parsed reply of the tag list and tag post endpoints, and the base of SearchTagsResponse. result
 * holds one page of BookmarkTag entries along with the paging values from the reply: limit,
 * offset, whether a next page exists, and item counts for this page and overall.
 */
package jp.quatenex.welsalio.android.viewer.repository.tag;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.tag.BookmarkTag;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetTagsResponse extends WebServiceRepositoryResponse {
    public Result result;

    public Result getResult() {
        return result;
    }

    public class Result {
        public List<BookmarkTag> bookmarkTags;
        public int limit;
        public int offset;
        public boolean hasNext;
        public int resultItemCount;
        public int totalItemCount;

        public List<BookmarkTag> getBookmarkTags() {
            return bookmarkTags;
        }

        public boolean getHasNext() {
            return hasNext;
        }

        public int getLimit() {
            return limit;
        }

        public int getOffset() {
            return offset;
        }

        public int getResultItemCount() {
            return resultItemCount;
        }

        public int getTotalItemCount() {
            return totalItemCount;
        }

        /**
         * False for a null list as well as an empty one, so callers can test it before reading
         * getBookmarkTags.
         */
        public boolean hasBookmarkTags() {
            return bookmarkTags != null && bookmarkTags.size() > 0;
        }
    }
}
