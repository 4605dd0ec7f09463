package jp.quatenex.welsalio.android.viewer.repository.welsalio;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.welsalio.WelsalioTopicItem;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

/**
 * The API's answer for one topic (tag/info/{id}); Gson fills it by field name.
 */
public class WelsalioTopicResponse extends WebServiceRepositoryResponse {

    public static class Result {
        /**
         * Null, not an empty list, when the response has no tags field, because Gson leaves
         * missing fields unset.
         */
        public List<WelsalioTopicItem> tags;

        public List<WelsalioTopicItem> getTags() {
            return tags;
        }
    }

    public Result result;

    public Result getResult() {
        return result;
    }
}
