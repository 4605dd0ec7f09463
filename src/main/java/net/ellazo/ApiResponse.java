/*
 * Turns one parsed API reply into an ApiResponse and, as a side effect of construction, updates
 * the stored access token, guest id, guest id number and token type. Both constructors resolve the
 * error code and then call updateTokenStore, so constructing one can change stored login state.
 * The first constructor maps a raw code string through ErrorCode.fromCode and passes the reply
 * data along. The second takes an ErrorCode directly and passes no data.
 */
package net.ellazo;

import android.content.Context;
import android.text.TextUtils;

import app.alvalio.login.AlvaLioLogin;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse {
	public ErrorCode errorCode;
	public String url;
	public String message;
	public String content;
	/**
	 * Holds the keys and values from the reply's rtn_data; the second constructor leaves this
	 * empty map in place.
	 */
	public Map<String, String> extras = new HashMap<>();

	/**
	 * Applies one general rule first: an unauthorized code clears the token and both guest ids
	 * whatever the API type, and a later branch can still write a new token. Storage rules then
	 * follow by API type. Types with no branch here, such as GET_PROFILE or CHECK_TOKEN, return
	 * without further writes.
	 */
	public final void updateTokenStore(ApiType apiType, ErrorCode errorCode, Map<String, String> data) {
		Context context = AlvaLioLogin.appContext;
		TokenStore store = new TokenStore(context);
		TokenStore tokenStore = store;
		if (ErrorCode.SERVER_ERROR_UNAUTHORIZED.equals(errorCode)) {
			tokenStore.saveAccessToken("");
			tokenStore.saveGuestId("");
			tokenStore.saveGuestIdNo("");
			if (AlvaLioConfig.DEBUG) {
				StringUtils.newBuilder("unauthorized / token deleted, ").append(AlvaLioLogin.getLoginState()).toString();
			}
		}
		if (ApiType.REVOKE_TOKEN.equals(apiType)) {
			tokenStore.saveAccessToken("");
			tokenStore.saveGuestId("");
			tokenStore.saveGuestIdNo("");
			if (AlvaLioConfig.DEBUG) {
				StringUtils.newBuilder("revoke token / token deleted, ").append(AlvaLioLogin.getLoginState()).toString();
			}
		} else {
			String tokenType;
			// When mapping a token to a guest, an existing-user code clears everything and success
			// clears only the guest ids. The token and token type are then saved only when they
			// are non-empty.
			if (ApiType.MAP_TOKEN_TO_GUEST.equals(apiType)) {
				if (ErrorCode.SERVER_ERROR_EXIST_USER.equals(errorCode)) {
					tokenStore.saveAccessToken("");
					tokenStore.saveGuestId("");
					tokenStore.saveGuestIdNo("");
					if (AlvaLioConfig.DEBUG) {
						new StringBuilder().append("map token api fail(exist user)! / idno, token deleted, ").append(AlvaLioLogin.getLoginState()).toString();
					}
				} else if (ErrorCode.NONE.equals(errorCode)) {
					tokenStore.saveGuestIdNo("");
					tokenStore.saveGuestId("");
					if (AlvaLioConfig.DEBUG) {
						new StringBuilder().append("map token api success! / idno deleted, ").append(AlvaLioLogin.getLoginState()).toString();
					}
				}
				if (data == null) {
					return;
				}
				tokenType = data.get("token_type");
				String token = data.get("access_token");
				if (TextUtils.isEmpty(token)) {
					// The token may come under either "access_token" or "token"; "access_token"
					// wins when both are present.
					token = data.get("token");
				}
				if (!TextUtils.isEmpty(token)) {
					tokenStore.saveAccessToken(token);
				}
				if (TextUtils.isEmpty(tokenType)) {
					return;
				}
			} else {
				// Unlike the mapping branch, these login types save whatever token and token type
				// the data holds, even when null or empty.
				if (ApiType.TOKEN_LOGIN.equals(apiType) || ApiType.ID_LOGIN.equals(apiType) || ApiType.CALL_FINISH_URL.equals(apiType) || ApiType.NATIVE_UI_ID_PASSWD_LOGIN.equals(apiType)) {
					if (ErrorCode.NONE.equals(errorCode)) {
						tokenStore.saveGuestIdNo("");
						tokenStore.saveGuestId("");
						if (AlvaLioConfig.DEBUG) {
							StringUtils.newBuilder("login success! / idno deleted, ").append(AlvaLioLogin.getLoginState()).toString();
						}
					}
					if (data == null) {
						return;
					}
					tokenType = data.get("token_type");
					String token = data.get("access_token");
					if (TextUtils.isEmpty(token)) {
						token = data.get("token");
					}
					tokenStore.saveAccessToken(token);
				} else {
					// A guest login with data stores the guest id number, guest id, token and
					// token type as given; without data, nothing is written.
					if (ApiType.GUEST_LOGIN.equals(apiType) && data != null) {
						String idNo = data.get("idNo");
						String id = data.get("id");
						tokenType = data.get("token_type");
						String token = data.get("access_token");
						if (TextUtils.isEmpty(token)) {
							token = data.get("token");
						}
						tokenStore.saveGuestIdNo(idNo);
						tokenStore.saveGuestId(id);
						tokenStore.saveAccessToken(token);
						TokenStore.PrefKey.TOKEN_TYPE.save(tokenType);
					}
					return;
				}
			}
			TokenStore.PrefKey.TOKEN_TYPE.save(tokenType);
		}
	}

	public ApiResponse(ApiType apiType, String url, String content, String message, String errorCode, Map<String, String> data) {
		this.url = url;
		this.content = content;
		// A null, empty or unknown code becomes ERROR_NO_CATAGORIZED.
		this.errorCode = ErrorCode.fromCode(errorCode);
		this.message = message;
		this.extras = data;
		if (AlvaLioConfig.DEBUG) {
			String typeLog = "AlvaLioApiResponse apitype:" + apiType;
			String codeLog = "AlvaLioApiResponse errorCode:" + this.errorCode;
		}
		updateTokenStore(apiType, this.errorCode, this.extras);
	}

	public ApiResponse(ApiType apiType, String url, String content, ErrorCode errorCode) {
		this.url = url;
		this.content = content;
		this.errorCode = errorCode;
		// The message is the code's description, possibly overridden by
		// AlvaLioConfig.messageProvider; errorCode must not be null here.
		this.message = errorCode.getDescription();
		if (AlvaLioConfig.DEBUG) {
			String typeLog = "AlvaLioApiResponse no returndata, apitype:" + apiType;
			String codeLog = "AlvaLioApiResponse no returndata, errorCode:" + errorCode;
		}
		// Passing null data makes the login and mapping branches stop after their clearing steps,
		// so no token is saved.
		updateTokenStore(apiType, this.errorCode, null);
	}

	public String toString() {
		return StringUtils.newBuilder("content:").append(this.content).toString();
	}
}
