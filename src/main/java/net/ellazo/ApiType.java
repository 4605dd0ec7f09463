/*
 * Lists the login API calls and maps each one to its endpoint path, read from AlvaLioConfig on
 * every call.
 */
package net.ellazo;

public enum ApiType {
	TOKEN_LOGIN(0),
	GET_PROFILE(1),
	CHECK_TOKEN(2),
	REVOKE_TOKEN(3),
	ID_LOGIN(4),
	CALL_FINISH_URL(5),
	GUEST_LOGIN(6),
	MAP_TOKEN_TO_GUEST(7),
	NATIVE_UI_ID_PASSWD_LOGIN(8);

	public int code;

	private ApiType(int code) {
		this.code = code;
	}

	/**
	 * CALL_FINISH_URL has no configured path and yields an empty string, as any unlisted code
	 * would.
	 */
	public String getPath() {
		String path;
		switch (this.code) {
			case 0:
				path = AlvaLioConfig.tokenLoginUrl;
				break;
			case 1:
				path = AlvaLioConfig.profileUrl;
				break;
			case 2:
				path = AlvaLioConfig.checkTokenUrl;
				break;
			case 3:
				path = AlvaLioConfig.revokeTokenUrl;
				break;
			case 4:
				path = AlvaLioConfig.idLoginUrl;
				break;
			case 5:
				path = "";
				break;
			case 6:
				path = AlvaLioConfig.guestLoginUrl;
				break;
			case 7:
				path = AlvaLioConfig.mapTokenToGuestUrl;
				break;
			case 8:
				path = AlvaLioConfig.nativeUiIdPasswdLoginUrl;
				break;
			default:
				path = "";
				break;
		}
		return path;
	}
}
