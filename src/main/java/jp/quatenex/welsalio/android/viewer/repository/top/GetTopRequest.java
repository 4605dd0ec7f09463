/*
 * Holds the ids and page numbers that TopRepository.getTop sends as two separate comma-joined
 * parameters. Constructors given no pages default to a single page, MIN_PAGE (1). Both arrays are
 * stored as passed, and nothing checks that their lengths match.
 */
package jp.quatenex.welsalio.android.viewer.repository.top;

public class GetTopRequest {

	public static final int MIN_PAGE = 1;

	public long[] ids;

	public int[] pages;

	public GetTopRequest(long id) {
		this(new long[] {id}, new int[] {MIN_PAGE});
	}

	public GetTopRequest(long id, int page) {
		this(new long[] {id}, new int[] {page});
	}

	public GetTopRequest(long id, int[] pages) {
		this(new long[] { id }, pages);
	}

	public GetTopRequest(long[] ids) {
		this(ids, new int[] {MIN_PAGE});
	}

	public GetTopRequest(long[] ids, int[] pages) {
		this.ids = ids;
		this.pages = pages;
	}

	public long[] getIds() {
		return this.ids;
	}

	public int[] getPages() {
		return this.pages;
	}

}
