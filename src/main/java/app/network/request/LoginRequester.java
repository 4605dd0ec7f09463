/*
 * Runs login-related requests synchronously and turns each HttpResult into an ApiResponse. Below
 * Android M the Apache client path is used, from M on the HttpURLConnection path; both calls pass
 * a null user agent, so one is built from the context. buildResult parses successful responses and
 * maps failures to ErrorCode values.
 */
package app.network.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.alvalio.login.AlvaLioLogin;
import net.ellazo.ApiParam;
import net.ellazo.ApiResponse;
import net.ellazo.ApiResponseParser;
import net.ellazo.ApiType;
import net.ellazo.ErrorCode;
import net.ellazo.AlvaLioConfig;
import app.network.request.HttpResult.ResultCode;
import net.rentarex.ParamBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginRequester extends HttpRequester {
    /**
     * The params map is sent as request headers and the path is used as given, with no query
     * string added.
     */
    public static ApiResponse simpleGetRequest(Context context, ApiType type, String requestPath, Map<String, String> params){
        HttpResult result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = HttpRequester.requestViaHttpClient(context, requestPath, null, null, params, false, "GET");
        } else {
            result = HttpRequester.requestViaConnection(context, requestPath, null, null, params, false, "GET");
        }
        return buildResult(result, type, null);
    }

    public static ApiResponse loginRequest(Context context, String action, List<ApiParam> params, String method, ApiResponseParser parser) {
        ParamBuilder builder = AlvaLioLogin.getRequestBuilder();
        String path = "";
        // For POST the parameters go in the body; otherwise the common parameters are put into the
        // query string of the path.
        // No method given is the connection's default, GET.
        if (method == null) {
            method = "GET";
        }
        if(TextUtils.equals(method.toUpperCase(),"POST")){
            path = ApiType.NATIVE_UI_ID_PASSWD_LOGIN.getPath();
        }else{
            // The common parameters built from action and params become the query string, so GET
            // carries them in the URL.
            Map<String, String> urlParams = builder.buildCommonParams(context, action, params);
            path = String.format("%s?%s", ApiType.NATIVE_UI_ID_PASSWD_LOGIN.getPath(), builder.buildQueryString(urlParams));
        }

        // The same params are sent twice, as headers from buildParamMap and as form fields from
        // buildNullableParamMap; the form fields go out only for POST, since neither GET path uses
        // postParams.
        Map<String, String> headerParams  = AlvaLioLogin.getRequestBuilder().buildParamMap(params);
        Map<String, String> postParams  = AlvaLioLogin.getRequestBuilder().buildNullableParamMap(params);

        HttpResult result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = HttpRequester.requestViaHttpClient(context, path, null, postParams, headerParams, false, method);
        } else {
            result = HttpRequester.requestViaConnection(context, path, null, postParams, headerParams, false, method);
        }

        return buildResult(result, ApiType.NATIVE_UI_ID_PASSWD_LOGIN, parser);
    }

    /**
     * The order of checks matters: SUCCESS first, then HTTP status 503 and 500 whatever the
     * resultCode, then transport codes. A result with code FAIL and status 500 gives
     * SERVER_ERROR_SERVER_ERROR, while BUSY, CANCEL and the EXCEPTION_SSL codes of the connection
     * path fall to ERROR_NO_CATAGORIZED unless the status is 500 or 503.
     */
    public static ApiResponse buildResult(HttpResult result, ApiType apiType, ApiResponseParser parser) {
        if (result.resultCode.equals(ResultCode.SUCCESS)) {
            try {
                if (parser == null) {
                    // With no parser given, a shared parser is created on first use and kept in
                    // AlvaLioLogin.session.
                    if (AlvaLioLogin.session == null) {
                        AlvaLioLogin.session = new ApiResponseParser();
                    }
                    return AlvaLioLogin.session.parse(apiType, result);
                } else {
                    return parser.parse(apiType, result);
                }
            } catch (JSONException e) {
                if (AlvaLioConfig.DEBUG) {

                }
                e.printStackTrace();
                return new ApiResponse(apiType, result.url, result.content, ErrorCode.CLIENT_ERROR_PARSING_FAIL);
            }
        } else if (result.statusCode == 503) {
            return new ApiResponse(apiType, result.url, result.content, ErrorCode.SERVER_ERROR_TEMPORARILY_UNAVAILABLE);
        } else if (result.statusCode == 500) {
            return new ApiResponse(apiType, result.url, result.content, ErrorCode.SERVER_ERROR_SERVER_ERROR);
        } else if (result.resultCode.equals(ResultCode.CONNECTION_TIMEOUT) || result.resultCode.equals(ResultCode.CONNECTION_FAIL)) {
            return new ApiResponse(apiType, result.url, result.content, ErrorCode.CLIENT_ERROR_CONNECTION_ERROR);
        } else if (result.resultCode.equals(ResultCode.NO_PEER_CERTIFICATE)) {
            return new ApiResponse(apiType, result.url, result.content, ErrorCode.CLIENT_ERROR_CERTIFICATION_ERROR);
        } else {
            return new ApiResponse(apiType, result.url, result.content, ErrorCode.ERROR_NO_CATAGORIZED);
        }
    }
}
