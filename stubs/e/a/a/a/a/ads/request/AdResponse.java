/*
 * Stub: stands in for the ad SDK's ad-server response (e.a.a.a.a.ads.request.AdResponse), which no
 * registry serves. Plain data: the app's util.StringUtils.parseAdResponse fills it from the
 * server's JSON and app.ad.task.AdParseTask reads it.
 */
package e.a.a.a.a.ads.request;

import app.ad.client.shared.model.TextHolder;

public class AdResponse {
    public String adunitId;
    public String adType;
    public int responseCode;
    public String message;
    /** The ads, as a JSON array text. */
    public String ads;
    /** Where to report which advertised apps are installed; may be null. */
    public String installCheckUrl;
    public int adNum;
    public String status;
    /** The ad space setting the response carries, or null. */
    public TextHolder config;
}
