/*
 * Request body carrying the single URL whose bookmark status is checked.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

public class CheckBookmarkRequest {
    public String url;

    public CheckBookmarkRequest(String url) {
        this.url = url;
    }
}
