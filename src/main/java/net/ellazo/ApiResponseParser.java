/*
 * Converts an HttpResult body into an ApiResponse by reading the reply envelope keys rtn_cd,
 * rtn_msg and rtn_data. The top-level JSON is flattened into a string map. Then rtn_data, itself
 * JSON text, is parsed again into the map handed over as response data. Malformed JSON throws
 * JSONException to the caller.
 */
package net.ellazo;

import android.text.TextUtils;

import app.network.request.HttpResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {
	public ApiResponse parse(ApiType apiType, HttpResult httpResult) throws JSONException {
		if (httpResult == null) {
			// The code string passed is getMessage(), which fromCode maps back to
			// CLIENT_ERROR_SERVER_RESPONSE_NULL, for example "3100" when no provider overrides it.
			return new ApiResponse(apiType, "", "", ErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDescription(), ErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getMessage(), new HashMap());
		}
		if (TextUtils.isEmpty(httpResult.content)) {
			return new ApiResponse(apiType, httpResult.url, httpResult.content, ErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getDescription(), ErrorCode.CLIENT_ERROR_SERVER_RESPONSE_NULL.getMessage(), new HashMap());
		}
		Iterator<String> iter;
		JSONObject json = new JSONObject(httpResult.content);
		if (AlvaLioConfig.DEBUG) {
			json.length();
			json.toString();
			iter = json.keys();
		} else {
			iter = json.keys();
		}
		String key;
		HashMap<String, String> h0Map = new HashMap<>();
		while (iter.hasNext()) {
			key = iter.next();
			String value = null;
			if (!json.isNull(key)) {
				value = json.getString(key);
			}
			h0Map.put(key, value);
		}
		// Missing keys set these to null, so a reply without rtn_cd resolves to
		// ERROR_NO_CATAGORIZED.
		String rctrycd = "";
		String rtMsg = "";
		String rtnData = "";
		HashMap<String, String> h1Map = new HashMap<>();
		try {
			rtMsg = (String) h0Map.get("rtn_msg");
			rctrycd = (String) h0Map.get("rtn_cd");
			rtnData = (String) h0Map.get("rtn_data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(rtnData)) {
			json = new JSONObject(rtnData);
			if (AlvaLioConfig.DEBUG) {
				json.length();
				json.toString();
				iter = json.keys();
			} else {
				iter = json.keys();
			}
			while (iter.hasNext()) {
				key = iter.next();
				h1Map.put(key, json.isNull(key) ? null : json.getString(key));
			}
		}
		return new ApiResponse(apiType, httpResult.url, httpResult.content, rtMsg, rctrycd, h1Map);
	}
}
