/*
 * Stub: stands in for the ad SDK's HTTP result (sdk.ads.client.android.core.shared.util.http.
 * HttpResult), which no registry serves. Plain data, filled by the app's
 * network.StringUtils.sendHttpRequest.
 */
package sdk.ads.client.android.core.shared.util.http;

import java.util.Map;

public class HttpResult {
    public int statusCode;
    public Map<String, String> headers;
    public String body;
}
