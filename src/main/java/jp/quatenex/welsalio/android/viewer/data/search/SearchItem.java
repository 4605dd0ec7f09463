package jp.quatenex.welsalio.android.viewer.data.search;

/**
 * One keyword of the search history, as the search repository hands it out and takes it in.
 */
public class SearchItem {

    public String keyword;

    /**
     * The keyword is kept as given; a null or empty keyword is not refused here.
     */
    public SearchItem(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
