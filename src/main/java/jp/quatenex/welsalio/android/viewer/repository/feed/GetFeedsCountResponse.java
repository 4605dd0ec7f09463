/*
 * Holds the parsed feed count reply; Result keeps totalCount at a sentinel unless Gson finds a
 * value, so callers check hasTotalCount before getTotalCount.
 */
package jp.quatenex.welsalio.android.viewer.repository.feed;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetFeedsCountResponse extends WebServiceRepositoryResponse {
    public class Result {
        // Stays Long.MIN_VALUE when the server sent no total
        public long totalCount = Long.MIN_VALUE;
        public long updatedCount;

        public long getTotalCount() {
            if (hasTotalCount()) {
                return totalCount;
            }
            // Reached when no total was parsed; the exception is unchecked, so callers test
            // hasTotalCount first.
            throw new RuntimeException("Total count is not available.");
        }

        public long getUpdatedCount() {
            return updatedCount;
        }

        public boolean hasTotalCount() {
            return totalCount != Long.MIN_VALUE;
        }
    }

    public Result result;

    public Result getResult() {
        return result;
    }
}
