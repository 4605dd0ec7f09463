/*
 * Builds site URLs from the configured mobile base and reads or strips the query part of URLs.
 */
package app.format;

import android.text.TextUtils;

import app.welsalio.config.WelsalioUrls;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * Takes the text after the last '?' (the whole string if there is none), splits it into
     * name=value pairs and reads "page". A missing, empty or non-numeric value yields 1. Example:
     * "list?sort=new&page=3" gives 3, and "list?page=" gives 1.
     */
    public static int parsePageNumber(String url) {
        int i = 1;
        Map<String, String> param = null;
        if (!TextUtils.isEmpty(url)) {
            String q = url.substring(url.lastIndexOf("?") + 1);
            if (!TextUtils.isEmpty(q)) {
                String[] param_arr = q.split("&");
                if (param_arr.length != 0) {
                    param = new HashMap();
                    for (String tmp : param_arr) {
                        String[] tmp_arr = tmp.split("=");
                        if (tmp_arr != null && tmp_arr.length >= 2) {
                            param.put(tmp_arr[0], tmp_arr[1]);
                        }
                    }
                }
            }
        }
        if (param == null || param.get("page") == null) {
            return 1;
        }
        try {
            i = Integer.parseInt((String) param.get("page"));
        } catch (Exception e) {
        }
        return i;
    }

    public static String buildOdaiUrl(String odaiId) {
        return WelsalioUrls.WELSALIO_MOBILE_URL + "odai/" + odaiId;
    }

    /**
     * Returns the same string as buildOdaiUrl.
     */
    public static String buildOdaiLink(String odaiId) {
        return WelsalioUrls.WELSALIO_MOBILE_URL + "odai/" + odaiId;
    }

    public static String buildTopicUrl(String topicId) {
        return WelsalioUrls.WELSALIO_MOBILE_URL + "topic/" + topicId;
    }

    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Cuts at the first '?', whereas parsePageNumber reads after the last one.
        return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }
}
