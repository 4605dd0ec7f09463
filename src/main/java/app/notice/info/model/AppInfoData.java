/*
 * Plain data holder for the app info result, whose toString prints every field and renders extras
 * as a bracketed, comma-separated key:value list.
 */
package app.notice.info.model;

import java.util.Map;

public class AppInfoData {
    public String version;
    public String versionCode;
    public String marketAppLink;
    public String marketBrowserLink;
    public String marketShortUrl;

    public Map<String, String> extras = null;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // When extras is null the builder stays empty, so the output ends with "extras=]".
        if (extras != null) {
            builder.append("[");
            for (String key : extras.keySet()) {
                // Length 1 means only the opening bracket is present, so no comma precedes the
                // first pair; a map a=1, b=2 renders as [a:1,b:2] in the map's iteration order.
                if (builder.length() != 1) {
                    builder.append(",");
                }
                builder.append(key + ":" + extras.get(key));
            }
            builder.append("]");
        }
        return "AppInfoData [version=" + version + ", versionCode=" + versionCode
                + ", marketAppLink=" + marketAppLink
                + ", marketBrowserLink=" + marketBrowserLink
                + ", marketShortUrl=" + marketShortUrl
                + ", extras=" + builder + "]";
    }
}
