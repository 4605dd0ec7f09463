/*
 * Builds request parameter maps from ApiParam lists, adds device fields, and inherits
 * buildQueryString from QueryEncoder to encode them.
 */
package net.rentarex;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.ellazo.ApiParam;

import app.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamBuilder extends QueryEncoder {

	/**
	 * Returns an empty map for a null list and throws NullPointerException on any null element.
	 */
	public final Map<String, String> buildParamMap(List<ApiParam> params) {
		HashMap<String, String> map = new HashMap<>();
		if (params == null) {
			return map;
		}
		for (ApiParam param : params) {
			if (param == null) {
				throw new NullPointerException();
			}
			// A later param with the same name overwrites an earlier one.
			map.put(param.name, param.value);
		}
		return map;
	}

	/**
	 * Works like buildParamMap, except that a null list gives null, so callers can tell no list
	 * from an empty one.
	 */
	public final Map<String, String> buildNullableParamMap(List<ApiParam> params) {
		if (params == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<>();
		for (ApiParam param : params) {
			if (param == null) {
				throw new NullPointerException();
			}
			map.put(param.name, param.value);
		}
		return map;
	}

	/**
	 * Order sets precedence: caller params can replace clientId, while os, lang and mcc, written
	 * last, replace any caller values with the same names.
	 */
	public final Map<String, String> buildCommonParams(Context context, String clientId, List<ApiParam> params) {
		HashMap<String, String> map = new HashMap<>();
		if (!TextUtils.isEmpty(clientId)) {
			map.put("clientId", clientId);
		}

		Map<String, String> paramMap = buildNullableParamMap(params);
		if (paramMap != null) {
			for (Map.Entry<String, String> e : paramMap.entrySet()) {
				map.put(e.getKey(), e.getValue());
			}
		}
		// Any whitespace in the release is removed; release 8.1.0 gives Android8.1.0.
		map.put("os", StringUtils.newBuilder("Android").append(Build.VERSION.RELEASE).toString().replaceAll("\\s", ""));

		String lang = context.getResources().getConfiguration().locale.toString();
		if (TextUtils.isEmpty(lang)) {
			lang = "ko_KR";
		}
		map.put("lang", lang);

		// "phone" is the telephony service name. The MCC is the first three digits of the
		// operator, so "310260" gives "310". Parsing drops leading zeros, and a short or
		// non-numeric operator leaves mcc empty.
		String operator = ((TelephonyManager) context.getSystemService("phone")).getNetworkOperator();
		String mcc = "";
		if (operator != null) {
			try {
				mcc = String.valueOf(Integer.parseInt(operator.substring(0, 3)));
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
		map.put("mcc", mcc);
		return map;
	}
}
