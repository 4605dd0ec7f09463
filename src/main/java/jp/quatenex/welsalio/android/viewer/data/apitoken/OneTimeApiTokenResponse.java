package jp.quatenex.welsalio.android.viewer.data.apitoken;

/**
 * Response for a one-time API token; either a token or an error is expected.
 */
public class OneTimeApiTokenResponse {
	public String apiToken;
	public Error error;
	
	/**
	 * API Tokenを取得する.
	 * @return API Token
	 */
	public String getApiToken() {
		return apiToken;
	}
	
	/**
	 * エラーを取得する.
	 * @return エラー
	 */
	public Error getError() {
		return error;
	}
	
	/**
	 * レスポンスが正常か否か検証する.
	 * @return 正常な場合は true、それ以外は false
	 */
	public boolean isValid() {
		// Valid only when a token is present and no error came back; both present counts as
		// invalid.
		return apiToken != null && error == null;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(OneTimeApiTokenResponse.class.getSimpleName());
		// Only the token is printed; the error is left out of the string form.
		builder.append(",apiToken=").append(getApiToken());
		return builder.toString();
	}

	public class Error {
		public long code;
		public String msg;

		/**
		 * コードを取得する.
		 * @return コード
		 */
		public long getCode() {
			return code;
		}

		/**
		 * メッセージを取得する.
		 * @return メッセージ
		 */
		public String getMsg() {
			return msg;
		}

	}
}
