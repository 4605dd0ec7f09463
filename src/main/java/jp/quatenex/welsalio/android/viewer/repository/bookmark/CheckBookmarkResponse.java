/*
 * Parsed reply of the bookmark check: result holds the bookmark's id and whether it is a favorite,
 * alongside the base fields of WebServiceRepositoryResponse.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class CheckBookmarkResponse extends WebServiceRepositoryResponse {

    public Result result;

    public class Result {

        public long bookmarkId;
        public boolean favorite;

        public long getBookmarkId() {
            return bookmarkId;
        }

        public boolean getFavorite() {
            return favorite;
        }
    }

    public Result getResult() {
        return result;
    }
}
