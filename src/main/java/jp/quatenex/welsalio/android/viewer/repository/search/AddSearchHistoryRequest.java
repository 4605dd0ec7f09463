/*
 * Carries one SearchItem into SearchRepository.addSearchHistory, which stores only its keyword.
 */
package jp.quatenex.welsalio.android.viewer.repository.search;

import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;

public class AddSearchHistoryRequest {
    public SearchItem item;

    public AddSearchHistoryRequest(SearchItem item) {
        this.item = item;
    }

    public SearchItem getItem() {
        return item;
    }
}
