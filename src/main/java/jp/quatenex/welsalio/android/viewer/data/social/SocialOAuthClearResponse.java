/*
 * Gson-mapped reply to the social clear and crawl-switch requests, carrying a result with a status
 * flag and message, an error with a numeric code and message, or both.
 */
package jp.quatenex.welsalio.android.viewer.data.social;

import jp.quatenex.welsalio.android.viewer.repository.WebServiceRepositoryResponse;

public class SocialOAuthClearResponse extends WebServiceRepositoryResponse {
	public SocialOAuthClearResponseResult result;
	
	public class SocialOAuthClearResponseResult {
		public boolean status;
		public String message;
	}
	
	public Error error;
	public class Error {
		public long code;
		public String msg;
		/**
		 * @return the code
		 */
		public long getCode() {
			return code;
		}
		/**
		 * @return the msg
		 */
		public String getMsg() {
			return msg;
		}
	}

	/**
	 * @return the error
	 */
	public Error getError() {
		return error;
	}

	/**
	 * @return the result
	 */
	public SocialOAuthClearResponseResult getResult() {
		return result;
	}
	
	/**
	 * @param result the result to set
	 */
	public void setResult(SocialOAuthClearResponseResult result) {
		this.result = result;
	}
	
	/**
	 * True only when a result is present, no error was sent and the result status is true; a
	 * missing result counts as failure.
	 */
	public boolean isSuccess() {
		if (result != null && error == null ) {
			return result.status;
		}
		
		return false;
	}
}
