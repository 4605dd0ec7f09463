/*
 * Holds the reply to the latest-update request; Gson fills result, and
 * getResult().getLastUpdated() gives the date the server sent as lastUpdated.
 */
package jp.quatenex.welsalio.android.viewer.repository.category;

import java.util.Date;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetLatestResponse extends WebServiceRepositoryResponse {
    public class Result {
        public Date lastUpdated;

        public Date getLastUpdated() {
            return lastUpdated;
        }
    }

    public Result result;

    public Result getResult() {
        return result;
    }
}
