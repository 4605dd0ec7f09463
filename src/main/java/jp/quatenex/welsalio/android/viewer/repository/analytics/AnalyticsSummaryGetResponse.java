/*
 * Wraps the summary payload returned by getSummary, and adds a check on its mission count.
 */
package jp.quatenex.welsalio.android.viewer.repository.analytics;

import jp.quatenex.welsalio.android.viewer.data.analytics.AnalyticsSummary;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class AnalyticsSummaryGetResponse extends WebServiceRepositoryResponse {

    public AnalyticsSummary result;

    public AnalyticsSummary getResult() {
        return result;
    }

    public void setResult(AnalyticsSummary result) {
        this.result = result;
    }

    public boolean hasWorksMission() {
        // A null result counts as having no missions, so the check cannot throw on a reply without
        // a result; a count of 0 also gives false.
        if (this.result != null && this.result.getMissionCount() > 0) {
            return true;
        }
        return false;
    }
}
