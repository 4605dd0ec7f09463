/*
 * Holds one page of parsed feeds with a hasNext flag; hasFeeds lets callers skip the list when
 * Gson left it null or it came back empty.
 */
package jp.quatenex.welsalio.android.viewer.repository.feed;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.feed.Feed;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetFeedsResponse extends WebServiceRepositoryResponse {
    public class Result {
        public List<Feed> feeds;
        /**
         * False when the JSON has no hasNext field.
         */
        public boolean hasNext;

        public List<Feed> getFeeds() {
            return feeds;
        }

        public boolean getHasNext() {
            return hasNext;
        }

        public boolean hasFeeds() {
            return (feeds != null) && (feeds.size() > 0);
        }
    }

    public Result result;

    public Result getResult() {
        return result;
    }
}
