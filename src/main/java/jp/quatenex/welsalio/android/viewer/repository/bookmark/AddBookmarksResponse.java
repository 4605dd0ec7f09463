/*
 * Parses the add-bookmarks reply: a Result with an overall hasError flag and one BookmarkResult
 * per bookmark, each possibly holding the new bookmark id. isValid judges success from the first
 * BookmarkResult only, then defers to the base-class check.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AddBookmarksResponse extends WebServiceRepositoryResponse {

    public static final String TAG = "AddBookmarksResponse";

    public Result result;

    @Override
    public boolean isValid() {
        // Success needs at least one result, a bookmark in results[0] and no overall error; with
        // two results where only results[1] has a bookmark, this is false.
        if (hasContent() && getResult().getResults()[0].getBookmark() != null && !getResult().getHasError()) {
            return super.isValid();
        } else {
            getResultCode();
            getResultMessage();
            if (hasContent()) {
                boolean hasError = getResult().getResults()[0].hasError;
                String message = getResult().getResults()[0].message;
            }
            return false;
        }
    }

    /**
     * Guards the results[0] access in isValid: true only when result and results are non-null and
     * results has at least one element.
     */
    private boolean hasContent() {
        return getResult() != null && getResult().getResults() != null && getResult().getResults().length != 0;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        public boolean hasError;

        public BookmarkResult results[];

        public boolean getHasError() {
            return hasError;
        }

        public BookmarkResult[] getResults() {
            return results;
        }

        public static class BookmarkResult {

            public boolean hasError;
            public String message;
            public String result;
            public Bookmark bookmark;

            public Bookmark getBookmark() {
                return bookmark;
            }

            public String getMessage() {
                return message;
            }

            public String getResult() {
                return result;
            }

            public static class Bookmark {
                public long bookmarkId;

                public long getBookmarkId() {
                    return bookmarkId;
                }
            }
        }

    }
}
