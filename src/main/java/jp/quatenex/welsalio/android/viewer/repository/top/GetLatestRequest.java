/*
 * Holds the ids that TopRepository.getLatest comma-joins into its ids parameter; the single-id
 * constructor wraps one id in a one-element array.
 */
package jp.quatenex.welsalio.android.viewer.repository.top;

public class GetLatestRequest {

	public long[] ids;

	public GetLatestRequest(long id) {
		this(new long[] {id});
	}

	public GetLatestRequest(long[] ids) {
		this.ids = ids;
	}

	public long[] getIds() {
		return this.ids;
	}

}
