/*
 * Plain holder for an API token string together with its id and latest id.
 */
package jp.quatenex.welsalio.android.viewer.data.apitoken;

public class ApiToken {
	public long id;
	public long lastId;
	public String apiToken;

	/**
	 * IDを取得する.
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * 最新IDを取得する.
	 * @return 最新ID
	 */
	public long getLastId() {
		return lastId;
	}

	/**
	 * API Tokenを取得する.
	 * @return API Token
	 */
	public String getApiToken() {
		return apiToken;
	}

	@Override
	public String toString() {
		// Produces text such as ApiToken:id=3,lastId=5,apiToken=xyz, with the token value
		// included.
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName());
		builder.append(":id=").append(getId());
		builder.append(",lastId=").append(getLastId());
		builder.append(",apiToken=").append(getApiToken());
		return builder.toString();
	}

}
