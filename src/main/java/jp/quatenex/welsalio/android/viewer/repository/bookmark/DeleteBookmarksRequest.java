package jp.quatenex.welsalio.android.viewer.repository.bookmark;

public class DeleteBookmarksRequest {
    public final long[] bookmarkIds;
    public final String[] welsalioUrls;

    public DeleteBookmarksRequest(long[] bookmarkIds, String[] welsalioUrls) {
        this.bookmarkIds = bookmarkIds;
        this.welsalioUrls = welsalioUrls;
    }

    /**
     * Returns only the first URL. Returns an empty string when welsalioUrls is null or empty.
     */
    public String getUrls() {
        if (welsalioUrls != null && welsalioUrls.length > 0) {
            return welsalioUrls[0];
        } else {
            return "";
        }
    }
}
