/*
 * Maps the reply of the top endpoint into nested inner classes: a result with categories, each
 * category with pages, and each page with its TopItem list and a hasNext flag. After
 * TopRepository.getTop receives a non-null response it calls fillCategoryIds, which stamps every
 * item with the id of the category it was listed under. Result, Category and Page are non-static
 * inner classes, so each instance belongs to an enclosing instance.
 */
package jp.quatenex.welsalio.android.viewer.repository.top;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.top.TopItem;
import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class GetTopResponse extends WebServiceRepositoryResponse {

	public Result result;

	private void fillCategoryIds(final Result.Category c) {
		for (final Result.Category.Page p : c.getPages()) {
			for (final TopItem i : p.getItems()) {
				i.setCategoryId(c.getCategory());
			}
		}
	}

	/**
	 * Expects result, its category list, each category's pages and each page's items to be
	 * non-null; a null at any level makes these loops throw NullPointerException instead of
	 * skipping.
	 */
	public void fillCategoryIds(){
		for(final Result.Category c : getResult().getCategories()){
			fillCategoryIds(c);
		}
	}

	public Result getResult() {
		return this.result;
	}

	public class Result {

		public List<Category> categories;

		public List<Category> getCategories() {
			return this.categories;
		}

		public boolean hasCategories() {
			return (categories != null && categories.size() > 0);
		}

		public class Category {

			public long category;

			public List<Page> pages;

			public long getCategory() {
				return this.category;
			}

			public List<Page> getPages() {
				return this.pages;
			}

			public boolean hasPages() {
				return (pages != null && pages.size() > 0);
			}

			public class Page {

				public int page;

				public List<TopItem> items;

				public boolean hasNext;

				public boolean getHasNext() {
					return this.hasNext;
				}

				public List<TopItem> getItems() {
					return this.items;
				}

				public int getPage() {
					return this.page;
				}

				public boolean hasItems() {
					return (items != null && items.size() > 0);
				}

				@Override
				public String toString() {
					final StringBuilder sb = new StringBuilder();
					sb.append(Page.class.getSimpleName());
					sb.append(":page=" + getPage());
					// The item count prints as 0 both when items is null and when it is empty, so
					// printing a page never throws.
					sb.append(
							",items=" +
							(hasItems() ? String.valueOf(items.size()) : "0"));
					sb.append(",hasNext=" + getHasNext());
					return sb.toString();
				}

			}

			@Override
			public String toString() {
				final StringBuilder sb = new StringBuilder();
				sb.append(Category.class.getSimpleName());
				sb.append(":category=" + getCategory());
				return sb.toString();
			}

		}

	}

}
