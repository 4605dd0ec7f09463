/*
 * Carries one page of the works list returned by getWorksList, with the reply's token and id
 * fields. Its accessors pass through the list's offset, more-pages flag and rows from result, so
 * the caller can request the next page.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsWorksList;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsWorksListGetResponse extends WebServiceRepositoryResponse {

    public String apiToken;
    public String id;
    public String lastId;

    public AnalyticsWorksList result;

    public String getApiToken() {
        return apiToken;
    }

    public String getId() {
        return id;
    }

    public String getLastId() {
        return lastId;
    }

    public Long getOffset() {
        // Each accessor guards against a null result: getOffset and getResultListData return null
        // and hasMore returns false, so a reply without a result ends the paging.
        if (result == null) {
            return null;
        }

        return result.getOffset();
    }

    public AnalyticsWorksList getResult() {
        return result;
    }

    public boolean hasMore() {
        if (result == null) {
            return false;
        }

        return result.hasMore();
    }

    public List<AnalyticsWorksList.AnalyticsWorksListData> getResultListData() {
        if (result == null) {
            return null;
        }

        return result.getData();
    }

    public void setResult(AnalyticsWorksList result) {
        this.result = result;
    }
}
