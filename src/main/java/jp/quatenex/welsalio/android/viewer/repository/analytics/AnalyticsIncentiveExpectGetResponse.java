/*
 * Carries one page of expected-incentive entries returned by getIncentiveExpect, as a list in
 * result alongside the reply's token and id fields. The ids are kept as strings, and result stays
 * null unless the client or setResult fills it.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsIncentiveExpect;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsIncentiveExpectGetResponse extends WebServiceRepositoryResponse {

    public String apiToken;
    public String id;
    public String lastId;

    public List<AnalyticsIncentiveExpect> result;

    public String getApiToken() {
        return apiToken;
    }

    public String getId() {
        return id;
    }

    public String getLastId() {
        return lastId;
    }

    public List<AnalyticsIncentiveExpect> getResult() {
        return result;
    }

    public void setResult(List<AnalyticsIncentiveExpect> result) {
        this.result = result;
    }
}
