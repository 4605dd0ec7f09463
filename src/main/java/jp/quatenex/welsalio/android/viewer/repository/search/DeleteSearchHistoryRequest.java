/*
 * Carries one SearchItem into SearchRepository.deleteSearchHistory, which matches on its keyword
 * alone.
 */
package jp.quatenex.welsalio.android.viewer.repository.search;

import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;

public class DeleteSearchHistoryRequest {
    public SearchItem item;

    public DeleteSearchHistoryRequest(SearchItem item) {
        this.item = item;
    }

    public SearchItem getItem() {
        return item;
    }
}
