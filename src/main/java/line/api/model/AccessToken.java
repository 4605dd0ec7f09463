package line.api.model;

/**
 * Access token.
 */
public class AccessToken {

	/** Mid of the user who the access token is issued to. */
	public final String mid;
	/** Access token string. */
	public final String accessToken;
	/** Expiration time of the access token. */
	public final long expireTime;
	/** Refresh token for refreshing the access token. */
	public final String refreshToken;

	/**
	 * Values are stored as given; no check is made for null or for expireTime being in the past.
	 */
	public AccessToken(String mid, String accessToken, long expireTime, String refreshToken) {
		// All fields are final, so a refreshed token means a new AccessToken object.
		this.mid = mid;
		this.accessToken = accessToken;
		this.expireTime = expireTime;
		this.refreshToken = refreshToken;
	}

	/**
	 * The output holds the access and refresh tokens in plain text, so keep it out of persistent
	 * logs.
	 */
	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		// Null fields print as "null"; the output is for reading, not for parsing back.
		build.append("AccessToken [mid=").append(mid).append(", accessToken=").append(accessToken);
		build.append(", expire=").append(expireTime).append(", refleshToken=").append(refreshToken).append("]");
		return build.toString();
	}

}
