/*
 * Defines the API result codes, each with a numeric code string and an English description, and
 * converts raw server codes to constants. When AlvaLioConfig.messageProvider is set, its
 * resolveAltString output, keyed by constant name, replaces the code used both for matching and
 * for getMessage. Its resolveString output replaces the description.
 */
package net.ellazo;

import android.text.TextUtils;

public enum ErrorCode {
	NONE("0", "success"),
	SERVER_ERROR_INVALID_USER("10", "invalid user"),
	SERVER_ERROR_CURRENT_ID("20", "current id"),
	SERVER_ERROR_INVALID_IDNO("30", "invalid id no"),
	SERVER_ERROR_CURRENT_IDNO("40", "current id no"),
	SERVER_ERROR_INVALID_PW("50", "invalid password"),
	SERVER_ERROR_CURRENT_PW("60", "current password"),
	SERVER_ERROR_OLD_PW("70", "old password"),
	SERVER_ERROR_NO_MORE_DELETE("110", "no more delete"),
	SERVER_ERROR_EXIST_USER("120", "exist user"),
	SERVER_ERROR_INVALID_SERVICE_CD("210", "invalid service code"),
	SERVER_ERROR_INVALID_SNS_CODE("220", "invalid sns code"),
	SERVER_ERROR_INIT_SESSION("310", "init session error"),
	SERVER_ERROR_GET_SESSION("320", "get session error"),
	SERVER_ERROR_SET_SESSION("330", "set session error"),
	SERVER_ERROR_GET_AUTH_URL("410", "get auth url error"),
	SERVER_ERROR_GET_ACCESS_TOKEN("420", "get access token error"),
	SERVER_ERROR_GET_USER_INFO("430", "get user info error"),
	SERVER_ERROR_SNS_SPECIFIED("440", "sns specified error"),
	SERVER_ERROR_BLOCK_IP("900", "blocked ip"),
	SERVER_ERROR_PARAMETER("910", "parameter error"),
	SERVER_ERROR_UNAUTHORIZED("920", "no authority"),
	SERVER_ERROR_INTERNAL("930", "internal error"),
	SERVER_ERROR_SERVER_ERROR("2000", "server_error"),
	SERVER_ERROR_TEMPORARILY_UNAVAILABLE("2001", "temporarily_unavailable"),
	ERROR_NO_CATAGORIZED("9999", "no_catagorized_error"),
	CLIENT_ERROR_PARSING_FAIL("3000", "parsing_fail"),
	CLIENT_ERROR_NO_CLIENTID("3001", "no_clientid"),
	CLIENT_ERROR_CONNECTION_ERROR("3002", "connection_error"),
	CLIENT_ERROR_CERTIFICATION_ERROR("3003", "certification_error"),
	CLIENT_ERROR_SERVER_RESPONSE_NULL("3100", "server_response_null"),
	CLIENT_USER_CANCEL("4000", "user_cancel");

	public String code;
	public String description;

	/**
	 * Matches case-insensitively and returns the first constant in declaration order; for example,
	 * "920" or "server_error_unauthorized" gives SERVER_ERROR_UNAUTHORIZED when no override
	 * exists. A constant with an override matches only its override, not its code or name. Null,
	 * empty or unmatched input gives ERROR_NO_CATAGORIZED.
	 */
	public static ErrorCode fromCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return ERROR_NO_CATAGORIZED;
		}
		for (ErrorCode errorCode : values()) {
			MessageProvider resourceProvider = AlvaLioConfig.messageProvider;
			String altCode;
			// a provided code replaces the built-in code and name
			if (resourceProvider != null && !TextUtils.isEmpty(altCode = resourceProvider.resolveAltString(errorCode.name()))) {
				if (code.equalsIgnoreCase(altCode)) {
					return errorCode;
				}
			} else {
				if (code.equalsIgnoreCase(errorCode.code)) {
					return errorCode;
				}
				if (code.equalsIgnoreCase(errorCode.name())) {
					return errorCode;
				}
			}
		}
		return ERROR_NO_CATAGORIZED;
	}

	public String getDescription() {
		if (!TextUtils.isEmpty(null)) {
			return null;
		}
		MessageProvider provider = AlvaLioConfig.messageProvider;
		if (provider != null) {
			String tmp = provider.resolveString(name());
			if (!TextUtils.isEmpty(tmp)) {
				return tmp;
			}
		}
		return this.description;
	}

	/**
	 * Gives the string fromCode accepts for this constant, so toString output maps back to it
	 * unless an earlier constant matches the same string.
	 */
	public String getMessage() {
		MessageProvider provider = AlvaLioConfig.messageProvider;
		if (provider != null) {
			String msg = provider.resolveAltString(name());
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		}
		return this.code;
	}

	@Override
	public String toString() {
		return getMessage();
	}

	private ErrorCode(String code, String description) {
		this.code = code;
		this.description = description;
	}
}
