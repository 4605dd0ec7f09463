/*
 * Assembles a comma-separated list of name:value pairs describing the app, device, market and
 * locale, for use as a cookie value. Device values come from the DeviceInfo getters, which load
 * and cache their fields on first use, and the rest from LineNoticeConfig settings. App and
 * platform versions are shortened through BookmarkUtils.truncateVersion before being added. The
 * finished string is returned either as built or URL-encoded, depending on
 * LineNoticeConfig.resourcesLoaded.
 */
package app.bookmark.util;

import java.net.URLEncoder;

import line.notice.LineNoticeConfig;
import app.net.Logger;
import util.StringUtils;

/**
 * Lan service user information cookie builder utils
 */
public class CookieUtil {

    public static Logger log = new Logger("LAN-NoticeCookieUtil");

    /**
     * Builds string for user information cookie
     *
     * @return String for user information
     */
    public static String buildUserInfoCookie() {

        StringBuilder sb = new StringBuilder();

        // An empty platform name is replaced by a fixed fallback, and that fallback is written
        // back into DeviceInfo, so later readers of the field also see it.
        if (StringUtils.isNullOrEmpty(DeviceInfo.platformName)) {
            DeviceInfo.platformName = "1.3.5";
        }

        String moduleVer = DeviceInfo.platformName;
        String appId = LineNoticeConfig.appId;
        String appVer = BookmarkUtils.truncateVersion(DeviceInfo.getAppVersion(), 3);
        String platform = "android";
        String platformVer = BookmarkUtils.truncateVersion(DeviceInfo.getPlatformVersion(), 3);
        String device = DeviceInfo.getDevice();
        String marketId = LineNoticeConfig.store;
        String language = LineNoticeConfig.getLanguage();
        String country = LineNoticeConfig.getCountry();
        // The userId pair carries LineNoticeConfig.serviceName.
        String userId = LineNoticeConfig.serviceName;

        // Output looks like moduleVer:<v>,appId:<v>,...,userId:<v>, with values inserted exactly
        // as they are and no comma after the last pair.
        sb.append("moduleVer").append(":").append(moduleVer).append(",");
        sb.append("appId").append(":").append(appId).append(",");
        sb.append("appVer").append(":").append(appVer).append(",");
        sb.append("platform").append(":").append(platform).append(",");
        sb.append("platformVer").append(":").append(platformVer).append(",");
        sb.append("device").append(":").append(device).append(",");
        sb.append("marketId").append(":").append(marketId).append(",");
        sb.append("language").append(":").append(language).append(",");
        sb.append("country").append(":").append(country).append(",");
        sb.append("userId").append(":").append(userId);

        String cookieValue;
        // When resourcesLoaded is set the string goes out raw; otherwise URLEncoder turns ':' into
        // %3A, ',' into %2C and spaces into '+'.
        if (LineNoticeConfig.resourcesLoaded) {
            log.debug("getLanUserInfo not encodeing");
            cookieValue = sb.toString();
        } else {
            log.debug("getLanUserInfo encodeing");

            cookieValue = URLEncoder.encode(sb.toString());
        }

        return cookieValue;

    }

}
