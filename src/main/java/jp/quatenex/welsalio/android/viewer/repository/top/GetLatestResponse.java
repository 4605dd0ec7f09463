/*
 * Maps the reply of the latest endpoint: a result holding a list of categories, each pairing a
 * category id with its last-updated date. TopRepository.getLatest returns this object as the API
 * client gives it back, with no further processing.
 */
package jp.quatenex.welsalio.android.viewer.repository.top;

import java.util.Date;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetLatestResponse extends WebServiceRepositoryResponse {

	public Result result;

	public Result getResult() {
		return this.result;
	}

	public static class Result {

		public List<Category> categories;

		public List<Category> getCategories() {
			return this.categories;
		}

		/**
		 * True only when the list is non-null and has at least one entry, so callers can test this
		 * before iterating getCategories.
		 */
		public boolean hasCategories() {
			return (categories != null && categories.size() > 0);
		}

		public static class Category {

			public long category;
			public Date lastUpdated;

			public long getCategory() {
				return this.category;
			}

			public Date getLastUpdated() {
				return this.lastUpdated;
			}

			/**
			 * Produces text such as "Category:category=5,lastUpdated=" followed by the date's
			 * default text, or "null" when no date was set.
			 */
			@Override
			public String toString() {
				final StringBuilder sb = new StringBuilder();
				sb.append(Category.class.getSimpleName());
				sb.append(":category=" + getCategory());
				sb.append(",lastUpdated=" + getLastUpdated());
				return sb.toString();
			}

		}

	}

}
