/*
 * Wraps the inflow-query payload returned by getQuery and getQueryUser, and exposes its row list
 * directly.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWord;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsWordGetResponse extends WebServiceRepositoryResponse {

    public AnalyticsWord result;

    public AnalyticsWord getResult() {
        return result;
    }

    public List<AnalyticsWord.AnalyticsWordData> getResultListData() {
        // Folds a missing result and a missing data list into a single null, so callers need only
        // one check.
        if (result == null || result.getData() == null) {
            return null;
        }
        return result.getData();
    }

    public void setResult(AnalyticsWord result) {
        this.result = result;
    }
}
