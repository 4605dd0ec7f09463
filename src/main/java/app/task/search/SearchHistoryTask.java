/*
 * Loads the search history through SearchRepository on a background thread and returns the
 * response. Any exception is stored in error and the result is then null.
 */
package app.task.search;

import app.task.ApiTask;

import jp.quatenex.welsalio.android.viewer.repository.search.GetSearchHistoryResponse;
import jp.quatenex.welsalio.android.viewer.repository.search.SearchRepository;

public class SearchHistoryTask extends ApiTask<Void, Void, GetSearchHistoryResponse> {

    public static final String TAG = SearchHistoryTask.class.getSimpleName();

    @Override
    public GetSearchHistoryResponse doInBackground(Void... params) {
        GetSearchHistoryResponse historyResponse = null;

        try {
            // The task must be executed with no arguments; passing any parameter is treated as a
            // failure.
            if (params == null || params.length != 0) {
                throw new IllegalArgumentException();
            }
            historyResponse = SearchRepository.getSearchHistory();
        } catch (Exception e) {
            error = e;
        }

        return historyResponse;
    }
}
