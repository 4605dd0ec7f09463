/*
 * Parsed reply of the delete call: result lists the bookmark ids that succeeded and those that
 * failed, plus a Reason with a code and a message.
 */
package jp.quatenex.welsalio.android.viewer.repository.bookmark;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class DeleteBookmarksResponse extends WebServiceRepositoryResponse {

    public Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        /**
         * Ids whose deletion failed; success holds the ones that were deleted.
         */
        public long[] error;

        public Reason reason;

        public long[] success;

        /**
         * Static nested, so a Reason can be created without an enclosing Result.
         */
        public static class Reason {

            public long code;
            public String message;

            public long getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        }

        public long[] getError() {
            return error;
        }

        public Reason getReason() {
            return reason;
        }

        public long[] getSuccess() {
            return success;
        }
    }
}
