/*
 * Wraps the referer payload returned by getReferer and getRefererUser, and exposes its row list
 * directly.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsReferer;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsRefererGetResponse extends WebServiceRepositoryResponse {

    public AnalyticsReferer result;

    public AnalyticsReferer getResult() {
        return result;
    }

    public List<AnalyticsReferer.AnalyticsRefererData> getResultListData() {
        // Folds a missing result and a missing data list into a single null, so callers need only
        // one check.
        if (result == null || result.getData() == null) {
            return null;
        }
        return result.getData();
    }

    public void setResult(AnalyticsReferer result) {
        this.result = result;
    }
}
