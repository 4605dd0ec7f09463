/*
 * Wraps the graph payload of an analytics reply; the API client fills the public result field, and
 * both getGraph and getGraphUser return this type.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsGraph;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsGraphGetResponse extends WebServiceRepositoryResponse {

    public AnalyticsGraph result;

    public AnalyticsGraph getResult() {
        return result;
    }

    public void setResult(AnalyticsGraph result) {
        this.result = result;
    }
}
