/*
 * Carries the mission count returned by getWorksCount, together with the reply's token and Long id
 * fields.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsWorksCountGetResponse extends WebServiceRepositoryResponse {

    public String apiToken;
    public Long id;
    public Long lastId;

    public Long result;

    public String getApiToken() {
        return apiToken;
    }

    public Long getId() {
        return id;
    }

    public Long getLastId() {
        return lastId;
    }

    public Long getResult() {
        // A missing count reads as 0, so callers always get a non-null Long; a new Long is created
        // on each such call.
        if (result == null) {
            return new Long(0);
        }
        return result;
    }

    public void setResult(Long result) {
        this.result = result;
    }
}
