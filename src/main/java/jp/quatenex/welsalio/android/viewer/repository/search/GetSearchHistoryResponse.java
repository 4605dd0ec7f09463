/*
 * Holds the history list returned by SearchRepository.getSearchHistory. isValid says whether a
 * list is set, and hasItems says whether it holds entries.
 */
package jp.quatenex.welsalio.android.viewer.repository.search;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.search.SearchItem;

public class GetSearchHistoryResponse {
    public List<SearchItem> items;

    public List<SearchItem> getItems() {
        return items;
    }

    /**
     * Reads items.size(), so items must be set; call isValid first.
     */
    public boolean hasItems() {

        return items.size() > 0;
    }

    public boolean isValid() {
        return !(items == null);
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
    }
}
