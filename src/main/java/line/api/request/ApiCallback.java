package line.api.request;

import line.api.core.result.ApiResult;

/**
 * Callback when API call get finished.
 *
 */
public interface ApiCallback<RO> {
	/**
	 * Invoked once per call with either a success or failure result.
	 */
	void onResult(ApiResult<RO> result);
}
