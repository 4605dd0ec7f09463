/*
 * Holds the parsed category list: Gson fills result with the categories, their last-update date
 * and a top category number, and callers read them through the getters.
 */
package jp.quatenex.welsalio.android.viewer.repository.category;

import java.util.Date;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.category.Category;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetCategoriesResponse extends WebServiceRepositoryResponse {
    public class Result {
        public List<Category> categories;
        public Date lastUpdated;
        /**
         * Stays 0 when the JSON has no such field.
         */
        public long topCategory;

        public List<Category> getCategories() {
            return categories;
        }

        public Date getLastUpdated() {
            return lastUpdated;
        }

        public long getTopCategory() {
            return topCategory;
        }
    }

    public Result result;

    public Result getResult() {
        return result;
    }
}
