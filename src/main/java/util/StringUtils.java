/*
 * Static helpers shared by a notice/board feature, an ad client and a login client. They cover
 * level-filtered logging, one private SharedPreferences file, JSON field reads with -1 or null
 * defaults, blocking HTTP through HttpURLConnection, AES token encryption, WebView cookie
 * handling, and host URLs chosen by region and channel. Every preference helper goes through
 * getPrefs, so it needs LineNoticeConfig.requireContext to supply a context first. In the ad path,
 * parseAdResponse and parseNativeAd read fields through getStringSafe, getIntSafe and
 * getJsonStringOrNull. The beacon senders call sendHttpRequest, and the install check first passes
 * its ids through encryptToken, which runs encryptAes, Base64 and then URL encoding. The static
 * fields cookieSyncManager and entryCache are shared state, and startCookieSync and stopCookieSync
 * synchronize on the class while they change or read cookieSyncManager.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import net.ellazo.AlvaLioConfig;

import app.model.item.ItemInfo;
import e.a.a.a.a.ads.request.AdResponse;
import sdk.ads.client.android.core.shared.util.Base64Util;
import app.ad.client.shared.util.PoolConfig;
import sdk.ads.client.android.core.shared.util.http.HttpResult;
import line.notice.LineNoticeConfig;
import line.notice.LineNoticeLog;
import app.board.AppConfig;
import app.board.model.BoardInfo;
import app.board.model.BoardList;
import app.notice.info.AppInfoConfig;
import app.notice.info.model.AppInfoData;
import app.json.codec.JsonConverter;
import app.json.codec.VersionInfoConverter;
import lan.notice.model.ChannelType;
import app.notice.task.HashUtils;
import app.bookmark.util.BookmarkUtils;
import sdk.social.android.client.LoginSdk;
import sdk.social.android.client.auth.AuthManager;
import sdk.social.android.client.auth.LoginFuture;
import sdk.social.android.client.login.SdkContextImpl;
import sdk.social.android.client.login.api.ApiRequest;
import sdk.social.android.client.login.impl.AuthManagerImpl;
import sdk.social.android.client.login.impl.LoginFutureImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated for its behaviour; every member is static, so all callers share the static
 * fields below.
 */
public final class StringUtils {
    /**
     * Set by startCookieSync and read by stopCookieSync. It stays null until startCookieSync runs
     * with a non-null cookie, and stopCookieSync treats null as "never started".
     */
    public static CookieSyncManager cookieSyncManager;
    /**
     * Created lazily by getEntry. getEntry only reads from it, so a category is found only if
     * other code has put an entry in.
     */
    public static Map<String, BoardInfo> entryCache;
    public static CookieManager cookieManager;

    /**
     * The tag parameter is the message text. The real Log tag is the fixed string passed to each
     * call. The threshold comes from PoolConfig.getPoolSize(), and any level below it is dropped
     * with -1. For example, with a threshold of Log.WARN (5), a Log.DEBUG (3) call returns -1 and
     * prints nothing. Otherwise the Log method's byte count is returned. Levels outside
     * VERBOSE..ERROR, such as Log.ASSERT, also return -1.
     */
    public static int logWithLevel(int level, String tag, Throwable t) {
        int loglevel = PoolConfig.getPoolSize();
        if (level < loglevel) {
            return -1;
        } else {
            switch (level) {
                case Log.VERBOSE:
                    return Log.v("YJAdSDK", tag, t);
                case Log.DEBUG:
                    return Log.d("YJAdSDK", tag, t);
                case Log.INFO:
                    return Log.i("YJAdSDK", tag, t);
                case Log.WARN:
                    return Log.w("YJAdSDK", tag, t);
                case Log.ERROR:
                    return Log.e("YJAdSDK", tag, t);
                default:
                    return -1;
            }
        }
    }

    /**
     * CookieSyncManager.getInstance throws until createInstance has run once in the process. The
     * catch therefore creates the instance from the configured context and fetches it again. If
     * creation also fails, the error is logged and null is returned, so callers must handle null.
     */
    public static CookieSyncManager getCookieSyncManager() {
        CookieSyncManager ret = null;
        try {
            ret = CookieSyncManager.getInstance();
        } catch (Exception e1) {

            boolean canCreateInstance = false;
            Context context = LineNoticeConfig.requireContext();
            try {
                CookieSyncManager.createInstance(context);
                canCreateInstance = true;
            } catch (Exception e2) {
                LineNoticeLog.log.error("createCookieSyncManager createInstance", e2);
            }
            if (canCreateInstance) {
                ret = CookieSyncManager.getInstance();
            }
        }
        return ret;
    }

    /**
     * Returns null when Base64Util.decode throws. BitmapFactory.decodeByteArray also returns null
     * when the bytes are valid Base64 but not a decodable image, so null covers both failures.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = null;
        try {
            bytes = Base64Util.decode(base64);
        } catch (IOException e2) {
            logWarning("Failed to decode string to Base64 byte[]");
        }
        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    /**
     * The region is switched on directly, so LineNoticeConfig.region must be non-null, because a
     * Java switch on a null enum throws NullPointerException. The result never ends in a slash
     * when it comes from the host table.
     */
    public static String getLanServerUrl() {
        // A configured server URL takes the place of the host table below.
        String serverUrl = LineNoticeConfig.serverUrl;
        if (isNotEmpty(serverUrl)) {
            return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        }
        String value = null;
        switch (LineNoticeConfig.region) {
            // For each region, ChannelType.LINE picks the first host and every other channel picks
            // the second.
            case REAL:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "lan.line.me";
                } else {
                    value = "lan3rd.line.me";
                }
                break;
            case BETA:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "lan.line-beta.me";
                } else {
                    value = "lan3rd.line-beta.me";
                }
                break;
            case ALPHA:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "lan.line-alpha.me";
                } else {
                    value = "lan3rd.line-alpha.me";
                }
                break;
            case SANDBOX:
                value = "sdbx-lan3rd.line-apps.com";
                break;
            // Any region not listed above falls back to the same hosts as REAL.
            default:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "lan.line.me";
                } else {
                    value = "lan3rd.line.me";
                }
                break;
        }
        // hosts for the CN deployment
        if (LineNoticeConfig.trackingEnabled) {
            // In this mode only REAL differs. Every other region, SANDBOX included, is sent to the
            // beta host, replacing whatever the first switch chose.
            switch (LineNoticeConfig.region) {
                case REAL:
                    value = "lan3rd-cn.b612.net";
                    break;
                default:
                    value = "lan3rd-cn-beta.b612.net";
                    break;
            }
        }
        // The table holds bare host names, so the scheme is added once here for every branch.
        value = "https://" + value;
        return value;
    }

    /**
     * Splits the name on dots, clamps any component above 998 to 998, and rebuilds the string only
     * when a clamp happened. For example, "1.1000.3" becomes "1.998.3", while "1.2.3" comes back
     * as the same String object. A null input returns null. Any non-numeric part, such as
     * "1.2-beta", or an empty string makes parseInt throw, and the original name is returned
     * unchanged. Negative parts such as "-5" parse and are not clamped.
     */
    public static String normalizeVersion(String versionName) {
        String result = null;
        if (versionName != null) {
            String[] versionParsed = versionName.split("\\.");
            if (versionParsed != null && versionParsed.length > 0) {
                int[] versionInt = new int[versionParsed.length];
                try {
                    boolean maxFlag = false;
                    // components above 998 are clamped to 998
                    for (int i = 0; i < versionParsed.length; i++) {
                        if (versionParsed[i] != null) {
                            int parseInt = Integer.parseInt(versionParsed[i]);
                            if (parseInt > 998) {
                                maxFlag = true;
                                parseInt = 998;
                            }
                            versionInt[i] = parseInt;
                        } else {
                            versionInt[i] = 0;
                        }
                    }
                    // Rebuilding only on a clamp keeps unclamped names exactly as given. A rebuild
                    // drops leading zeros because it prints the parsed ints, so "1.05.1000"
                    // becomes "1.5.998".
                    if (maxFlag) {
                        StringBuilder adjustedVersionName = new StringBuilder();
                        int max = versionInt.length;
                        for (int i = 0; i < max; i++) {
                            if (i != 0) {
                                adjustedVersionName.append(".");
                            }
                            adjustedVersionName.append(versionInt[i]);
                        }
                        result = adjustedVersionName.toString();
                    }
                } catch (NumberFormatException nfe) {
                    // The exception text is built and discarded, so a failed parse leaves result
                    // null and the method falls through to return the input.
                    new StringBuilder().append("e:").append(nfe).toString();
                } catch (Exception e) {
                    new StringBuilder().append("e:").append(e).toString();
                }
            }
        }
        if (result != null) {
            versionName = result;
        }
        return versionName;
    }

    /**
     * On a cache miss, a new BoardInfo for the category is returned but not stored, so two misses
     * for the same category return two distinct objects.
     */
    public static BoardInfo getEntry(String category) {
        if (entryCache == null) {
            entryCache = new HashMap<String, BoardInfo>();
        }
        BoardInfo ret = entryCache.get(category);
        if (ret == null) {
            ret = new BoardInfo(category);
        }
        return ret;
    }

    public static void openBoardActivity(String category) {
        // The stored request time must be read before resetBoardRequest below overwrites it with
        // the current time. Otherwise the activity would receive the new time instead of the
        // previous one. It reads 0 when no request was ever recorded for the category.
        long timestamp = getLongPref(new StringBuilder().append("board_request_timestamp_").append(category).toString(), 0L);
        Context context = LineNoticeConfig.requireContext();

        Intent intent = new Intent(LineNoticeConfig.requireContext(), AppConfig.activityClass);
        // The context comes from config and may not be an Activity. Starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openType", 0);
        intent.putExtra("category", category);
        intent.putExtra("timestamp", timestamp);
        context.startActivity(intent);
        // Runs after startActivity. It marks this moment as the latest board request and zeroes
        // the stored new-document count for the category.
        resetBoardRequest(category);
    }

    /**
     * Only the value is percent-encoded in UTF-8. The name is used as given. For example, ("q", "a
     * b&c") gives "q=a+b%26c". It returns null only if the encoding is rejected, and appendParam
     * skips null parts.
     */
    public static String buildQueryParam(String paramName, String paramValue) {
        String encodeParam = null;
        try {
            encodeParam = URLEncoder.encode(paramValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logError(new StringBuilder().append("Failed to encode params in UTF-8 : ").append(paramValue).toString());
        }
        if (encodeParam == null) {
            return null;
        } else {
            return paramName + "=" + encodeParam;
        }
    }

    /**
     * Same region and channel table shape as getLanServerUrl, but with no configured-URL override.
     * The result is always an https URL with no trailing slash.
     */
    public static String getHelpUrl() {
        String value = null;
        switch (LineNoticeConfig.region) {
            case REAL:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "help.line.me";
                } else {
                    value = "help2.line.me";
                }
                break;
            case BETA:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "help.line-beta.me";
                } else {
                    value = "help2.line-beta.me";
                }
                break;
            case ALPHA:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "help.line-alpha.me";
                } else {
                    value = "help2.line-alpha.me";
                }
                break;
            case SANDBOX:
                value = "sdbx-help3rd.line-apps.com";
                break;
            default:
                if (LineNoticeConfig.channel == ChannelType.LINE) {
                    value = "help.line.me";
                } else {
                    value = "help2.line.me";
                }
                break;
        }
        // hosts for the CN deployment
        if (LineNoticeConfig.trackingEnabled) {
            switch (LineNoticeConfig.region) {
                case REAL:
                    value = "help2-cn.b612.net";
                    break;
                default:
                    value = "help2-cn-beta.b612.net";
                    break;
            }
        }
        value = "https://" + value;
        return value;
    }

    /**
     * A new random user hash, in the same 40-character hex form as the SHA-1 one getUserHash builds.
     */
    public static String createUserHash() {
        // Nothing is stored here. Each call hashes a fresh random UUID, so repeated calls give
        // different values.
        return HashUtils.sha1Hex(UUID.randomUUID().toString());
    }

    /**
     * With a non-empty service name, the hash is the SHA-1 hex of serviceName followed by appId,
     * so the same pair always gives the same hash. A null appId is appended as the text "null".
     * With no service name, the value saved under "pref_user_hash" is used instead. If either
     * route yields nothing, the result is "unknown", so the method never returns null or an empty
     * string.
     */
    public static String getUserHash() {
        String appId = LineNoticeConfig.appId;
        String uid = LineNoticeConfig.serviceName;
        String userHash = "";
        if (isNullOrEmpty(uid)) {
            userHash = getStringPref("pref_user_hash", "");
        } else {
            String userHashBase = new StringBuilder().append(uid).append(appId).toString();
            String userHashSha1Hash = HashUtils.sha1Hex(userHashBase);
            if (userHashSha1Hash != null) {
                userHash = userHashSha1Hash;
            }
        }
        if (isNullOrEmpty(userHash)) {
            userHash = "unknown";
        }
        return userHash;
    }

    /**
     * Each listed type fetches the SDK context, calls checkInitialized, and appends a fixed path
     * to apiServerUrl. The cast assumes the SDK context is a SdkContextImpl, and a different
     * implementation throws ClassCastException. ACCESS_TOKEN and REFRESH_TOKEN share one endpoint.
     * Any type not listed returns an empty string without touching the SDK context.
     */
    public static final String buildApiUrl(ApiRequest r) {
        StringBuilder sb = new StringBuilder();
        SdkContextImpl sdkContext;
        switch (r.type) {
            case OTP:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/oauth/otp");
                return sb.toString();
            case ACCESS_TOKEN:
            case REFRESH_TOKEN:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/oauth/accessToken");
                return sb.toString();
            case LOGOUT:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/oauth/logout");
                return sb.toString();
            case PROFILE:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/profile");
                return sb.toString();
            case FRIENDS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/friends");
                return sb.toString();
            case FAVORITE_FRIENDS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/friends/favorite");
                return sb.toString();
            case PROFILES:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/profiles");
                return sb.toString();
            case CHANNEL_FRIENDS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/friends/channel");
                return sb.toString();
            case PROFILE_IMAGE:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/profile/image");
                return sb.toString();
            case EVENTS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/events");
                return sb.toString();
            case GROUPS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                sb.append(sdkContext.apiServerUrl).append("/v1/groups");
                return sb.toString();
            case GROUP_MEMBERS:
                sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
                sdkContext.checkInitialized();
                // groupId is inserted as-is, so a null groupId produces
                // ".../v1/group/null/members".
                sb.append(sdkContext.apiServerUrl).append("/v1/group/").append(r.groupId).append("/members");
                return sb.toString();
            default:
                return sb.toString();
        }
    }

    /**
     * Builds a Volley queue with a disk cache in the app cache directory under "volley", capped at
     * 5242880 bytes (5 × 1024 × 1024, i.e. 5 MiB), over HurlStack. start() launches the queue's
     * dispatcher threads, so each call creates a new running queue. The caller must keep the queue
     * and stop it.
     */
    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String packageNameStr = String.valueOf(packageName);
            int version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e2) {
        }

        BasicNetwork stack = new BasicNetwork(new HurlStack());

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 5242880), stack);
        queue.start();
        return queue;
    }

    @SneakyThrows
    public static ItemInfo parseNativeAd(JSONObject adData) {
        logDebug("[ PARSE NATIVE AD DATA ]");
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.name = getJsonStringOrNull(adData, "title");
        logDebug(new StringBuilder().append("Title : ").append(itemInfo.name).toString());
        itemInfo.subtitle = getJsonStringOrNull(adData, "description");
        logDebug(new StringBuilder().append("Description : ").append(itemInfo.subtitle).toString());
        itemInfo.description = getJsonStringOrNull(adData, "display_url");
        logDebug(new StringBuilder().append("Display url : ").append(itemInfo.description).toString());
        JSONObject itemJson = getJsonObject(adData, "image");
        if (itemJson != null) {
            JSONObject typeJson = getJsonObject(itemJson, "standard");
            if (typeJson != null) {
                itemInfo.leftPanel.url = getJsonStringOrNull(typeJson, "url");
                logDebug(new StringBuilder().append("Standard img url : ").append(itemInfo.leftPanel.url).toString());
                itemInfo.leftPanel.width = getJsonInt(typeJson, "width");
                logDebug(new StringBuilder().append("Standard img width : ").append(itemInfo.leftPanel.width).toString());
                itemInfo.leftPanel.height = getJsonInt(typeJson, "height");
                logDebug(new StringBuilder().append("Standard img height : ").append(itemInfo.leftPanel.height).toString());
            }
            typeJson = getJsonObject(itemJson, "low");
            if (typeJson != null) {
                itemInfo.rightPanel.url = getJsonStringOrNull(typeJson, "url");
                logDebug(new StringBuilder().append("Low img url : ").append(itemInfo.rightPanel.url).toString());
                itemInfo.rightPanel.width = getJsonInt(typeJson, "width");
                logDebug(new StringBuilder().append("Low img width : ").append(itemInfo.rightPanel.width).toString());
                itemInfo.rightPanel.height = getJsonInt(typeJson, "height");
                logDebug(new StringBuilder().append("Low img height : ").append(itemInfo.rightPanel.height).toString());
            }
        }
        itemJson = getJsonObject(adData, "imark");
        if (itemJson != null) {
            itemInfo.url = getJsonStringOrNull(itemJson, "text");
            logDebug(new StringBuilder().append("Imark text : ").append(itemInfo.url).toString());
            itemInfo.author = getJsonStringOrNull(itemJson, "optout_url");
            logDebug(new StringBuilder().append("Imark optout url : ").append(itemInfo.author).toString());
        }
        itemInfo.date = getJsonStringOrNull(adData, "principal");
        logDebug(new StringBuilder().append("Principal : ").append(itemInfo.date).toString());
        itemInfo.index = getJsonInt(adData, "rank");
        logDebug(new StringBuilder().append("Rank : ").append(itemInfo.index).toString());
        // has() together with isNull() separates an absent or JSON-null rating, which becomes
        // -1.0, from a real rating, which getDouble reads and may coerce from a numeric string.
        if (adData.has("app_rating") && !adData.isNull("app_rating")) {
            itemInfo.score = adData.getDouble("app_rating");
        } else {
            itemInfo.score = -1.0;
        }
        logDebug(new StringBuilder().append("Rating : ").append(itemInfo.score).toString());
        itemInfo.category = getJsonStringOrNull(adData, "imps_url");
        logDebug(new StringBuilder().append("Imps url : ").append(itemInfo.category).toString());
        String strUrl = getJsonStringOrNull(adData, "lp_url");
        String str = null;
        if (strUrl != null) {
            // replaceAll takes a regex, so the braces and pipe are escaped. For example, "a{b}|c"
            // becomes "a%7Bb%7D%7Cc", and these characters are then legal in a URL.
            str = strUrl.replaceAll("\\{", "%7B");
            String str2 = str.replaceAll("\\}", "%7D");
            String str3 = str2.replaceAll("\\|", "%7C");
            str = str3;
        }
        itemInfo.tag = str;
        logDebug(new StringBuilder().append("LandingPage url : ").append(itemInfo.tag).toString());
        itemInfo.code = getJsonStringOrNull(adData, "android_package_name");
        logDebug(new StringBuilder().append("Package name : ").append(itemInfo.code).toString());
        itemInfo.extra = getJsonStringOrNull(adData, "design_code");
        logDebug(new StringBuilder().append("Design Code : ").append(itemInfo.extra).toString());
        return itemInfo;
    }

    /**
     * Updates the given response object in place and returns that same object. A field is
     * overwritten only when the JSON yields a value, so missing keys leave earlier values in
     * place. Only an unparsable response string throws. Per-field problems are logged and skipped
     * by getStringSafe and getIntSafe.
     */
    public static AdResponse parseAdResponse(AdResponse adResponse, String response) throws JSONException {
        String adunit_id;
        int ad_num;
        String status;
        String install_check_url;
        String message;
        String ads;
        JSONObject jresponse = new JSONObject(response);
        adunit_id = getStringSafe(jresponse, "adunit_id");
        if (adunit_id != null) {
            adResponse.adunitId = adunit_id;
        }
        // The adunit_id variable is reused here for the "adtype" value.
        adunit_id = getStringSafe(jresponse, "adtype");
        if (adunit_id != null) {
            adResponse.adType = adunit_id;
        }
        ad_num = getIntSafe(jresponse, "response_code");
        // -1 means "missing or unreadable", so a real value of -1 in the JSON cannot be told apart
        // and leaves the field unchanged. The same holds for ad_num below.
        if (ad_num != -1) {
            adResponse.responseCode = ad_num;
        }
        message = getStringSafe(jresponse, "message");
        if (message != null) {
            adResponse.message = message;
        }
        ads = getStringSafe(jresponse, "ads");
        if (ads != null) {
            adResponse.ads = ads;
        }
        install_check_url = getStringSafe(jresponse, "install_check_url");
        if (install_check_url != null) {
            adResponse.installCheckUrl = install_check_url;
        }
        ad_num = getIntSafe(jresponse, "ad_num");
        if (ad_num != -1) {
            adResponse.adNum = ad_num;
        }
        status = getStringSafe(jresponse, "status");
        if (status != null) {
            adResponse.status = status;
        }
        return adResponse;
    }

    /**
     * Blocking call, so it must run off the main thread. requestMethod 1 sends GET and 2 sends
     * POST; any other value is logged and the connection's default method is kept. It returns null
     * when the INTERNET permission is missing or the URL is null or malformed. Otherwise it
     * returns a result even when the connection fails, with statusCode -1 and a null body.
     */
    @SneakyThrows
    public static HttpResult sendHttpRequest(Context context, int requestMethod, String requestUrl, Map<String, String> requestHeaders) {
        // 0 is PackageManager.PERMISSION_GRANTED. Any other result, such as -1 for denied, stops
        // the request before a URL is parsed.
        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != 0) {
            logWarning("Failed to request.");
            logWarning("Missing permission: INTERNET");
            return null;
        }
        logDebug("HTTP Request with : HttpURLConnection");
        URL url = null;
        if (requestUrl != null) {
            try {
                url = new URL(requestUrl);
            } catch (MalformedURLException e1) {
                logError(new StringBuilder().append("Invalid request URL : ").append(requestUrl).toString());
                logError(e1.toString());
                // Clearing requestUrl makes the block below skip the request, so a malformed URL
                // leads to a null return.
                requestUrl = null;
            }
        }
        HttpURLConnection conn = null;
        if (url != null) {
            try {
                String protocol = null;
                URL u = null;
                // The URL is parsed again only to read its scheme. openConnection already returns
                // the connection class for that scheme, so the branch only picks which cast is
                // applied.
                try {
                    u = new URL(requestUrl);
                } catch (MalformedURLException e3) {
                    logError(new StringBuilder().append("Bad URL: ").append(requestUrl).toString());
                    u = null;
                }
                if (u == null) {
                    protocol = null;
                } else {
                    protocol = u.getProtocol();
                }
                boolean isSecuredConn = (protocol != null && "https".equals(protocol)) ? true : false;
                if (isSecuredConn) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
            } catch (IOException e) {
                logError("Failed to create connect instance");
                logError(e.toString());
            }
        }

        String responseBody = null;

        if (requestUrl != null) {
            logDebug("[ START HTTP REQUEST ]");
            logDebug(new StringBuilder().append("Request URL : ").append(requestUrl).toString());
            logDebug("[ HTTP HEADER ]");
            if (requestHeaders != null) {
                for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
                    try {
                        String key = e.getKey();
                        String value = e.getValue();
                        // The header is set with its real value before the value is masked, so
                        // only the log line shows the masked form.
                        conn.setRequestProperty(key, value);
                        // mask the header value after the first 15 characters
                        if (key.equals("Authorization")) {
                            int length = value.length();
                            // replaceAll with the regex "." replaces every character after the
                            // first 15 with '*'. For example, a 20-character value keeps 15
                            // characters and shows five asterisks. The third substring, from
                            // length to length, is always empty.
                            value = new StringBuilder().append(value.substring(0, 15)).append(value.substring(15, length).replaceAll(".", "*")).append(value.substring(length, value.length())).toString();
                        }
                        logDebug(new StringBuilder().append(key).append(" : ").append(value).toString());
                    } catch (IllegalArgumentException iae) {
                        logError("Failed to set request header parameter");
                        logError(new StringBuilder().append(e.getKey()).append(" : ").append(e.getValue()).toString());
                    }
                }
            }
            try {
                switch (requestMethod) {
                    case 1:
                        conn.setRequestMethod("GET");
                        break;
                    case 2:
                        conn.setRequestMethod("POST");
                        break;
                    default:
                        throw new ProtocolException("Invalid method");
                }
            } catch (ProtocolException e1) {
                logWarning("Failed to init");
                logWarning(e1.toString());
            }
            // Both connect and read time out after 20000 ms, 20 seconds each.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            try {
                conn.connect();
            } catch (IOException e1) {
                logWarning("Failed to connect");
                logWarning(e1.toString());
            }
            logDebug("[ HTTP RESPONSE ]");
            int responseCode = -1;
            if (conn != null) {
                try {
                    responseCode = conn.getResponseCode();
                } catch (IOException e1) {
                    logWarning("Failed to get status code");
                    logWarning(e1.toString());
                }
            }
            logDebug(new StringBuilder().append("HTTP Response Code : ").append(responseCode).toString());
            String responseMessage = null;
            if (conn != null) {
                try {
                    responseMessage = conn.getResponseMessage();
                } catch (IOException e1) {
                    logWarning("Failed to get message");
                    logWarning(e1.toString());
                }
            }
            logDebug(new StringBuilder().append("HTTP Response Message : ").append(responseMessage).toString());
            Map<String, String> responseHeadersMap = new HashMap<String, String>();
            // getHeaderField(key) returns only the last value for a header, so repeated headers
            // such as several Set-Cookie lines collapse to one entry. HttpURLConnection also lists
            // the status line under a null key.
            Map<String, List<String>> headerMap = conn.getHeaderFields();
            if (headerMap != null) {
                Iterator headerIterator = headerMap.keySet().iterator();
                while(headerIterator.hasNext()) {
                    String key = (String) headerIterator.next();
                    String value = conn.getHeaderField(key);
                    responseHeadersMap.put(key, value);
                }
            }
            StringBuilder sb = new StringBuilder();
            InputStream is;
            BufferedReader reader = null;
            try {
                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine strips line terminators, so a multi-line body comes back as one string
                // with the lines joined directly.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseBody = sb.toString();
            } catch (IOException e) {
                logWarning("Invalid Response Body");
                logWarning(e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logWarning("Failed to close reader");
                        logWarning(e.toString());
                    }
                }
            }
            HttpResult response = new HttpResult();
            response.statusCode = responseCode;
            response.headers = responseHeadersMap;
            response.body = responseBody;
            return response;
        }
        return null;
    }

    /**
     * Returns the auth manager's current login future, or null when there is none, because null
     * passes the check below. It throws RuntimeException if the auth manager or a non-null future
     * is not of the expected implementation class. It also calls checkInitialized before reading
     * the auth manager.
     */
    public static final LoginFutureImpl getLoginFuture() {
        SdkContextImpl sdkContext = (SdkContextImpl) LoginSdk.getSdkContext();
        sdkContext.checkInitialized();
        AuthManager authManager = sdkContext.authManager;
        if (!(authManager instanceof AuthManagerImpl)) {
            throw new RuntimeException("AuthManager instance was not jp.line.android.sdk.login.impl.LineAuthManagerImpl.");
        }
        LoginFuture future = ((AuthManagerImpl) authManager).currentLoginFuture();
        if ((future == null) || ((future instanceof LoginFutureImpl))) {
            return (LoginFutureImpl) future;
        }
        throw new RuntimeException("LoginFuture instance was not jp.line.android.sdk.login.impl.LineLoginFutureImpl.");
    }

    /**
     * Turns a Cipher mode into a log message. For example, Cipher.ENCRYPT_MODE logs "Failed to
     * encrypt". A mode such as WRAP_MODE logs "Failed: NOT_DEFINED_OPEMODE".
     */
    public static void logCryptError(int opeMode) {
        String opeTag = null;
        switch (opeMode) {
            case Cipher.ENCRYPT_MODE:
                opeTag = " to encrypt";
                break;
            case Cipher.DECRYPT_MODE:
                opeTag = " to decrypt";
                break;
            default:
                opeTag = ": NOT_DEFINED_OPEMODE";
                break;
        }
        logError(new StringBuilder().append("Failed" + opeTag).toString());
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding using a key and IV built from fixed strings with the
     * platform default charset. The key bytes must be 16, 24 or 32 long, and the IV exactly 16, or
     * init throws and null is returned. PKCS5 always adds padding, so 5 input bytes give 16 output
     * bytes and 16 input bytes give 32. Every checked crypto failure is logged and yields null.
     */
    public static byte[] encryptAes(byte[] plainBinary) {
        String keyStr = "AES_KEY_PLACEHOLDER_0123456789AB";
        SecretKeySpec sksSpec = null;
        sksSpec = new SecretKeySpec(keyStr.getBytes(), "AES");
        IvParameterSpec ivSpec = null;
        String ivStr = "IV_PLACEHOLDER16";
        ivSpec = new IvParameterSpec(ivStr.getBytes());

        byte[] cipherBinary = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sksSpec, ivSpec);
            cipherBinary = cipher.doFinal(plainBinary);
        } catch (NoSuchAlgorithmException e1) {
            logCryptError(Cipher.ENCRYPT_MODE);
        } catch (NoSuchPaddingException e2) {
            logCryptError(Cipher.ENCRYPT_MODE);
        } catch (IllegalBlockSizeException e3) {
            logCryptError(Cipher.ENCRYPT_MODE);
        } catch (BadPaddingException e4) {
            logCryptError(Cipher.ENCRYPT_MODE);
        } catch (InvalidAlgorithmParameterException e5) {
            logCryptError(Cipher.ENCRYPT_MODE);
        } catch (InvalidKeyException e6) {
            logCryptError(Cipher.ENCRYPT_MODE);
        }
        return cipherBinary;
    }

    /**
     * Sends a GET to the impression URL with the given headers. A null result or any status other
     * than 200 is only logged, with no retry, and the response is otherwise discarded.
     */
    public static void sendImpsBeacon(Context context, String impsUrl, HashMap<String, String> headers) {
        logDebug("[ START IMPS BEACON REQUEST ]");
        HttpResult response = sendHttpRequest(context, 1, impsUrl, headers);
        if (response == null || response.statusCode != 200) {
            logWarning("imps beacon request failed");
        }
    }

    /**
     * Blocking, because it queries the advertising ID and sends HTTP. AdvertisingIdClient throws
     * IllegalStateException on the main thread, which getAdvertisingIdInfo catches and turns into
     * null, so a main-thread call ends at the early return. impressionIds must be non-null. An
     * empty list still sends a request with an encrypted empty string.
     */
    public static void sendInstallCheckBeacon(Context context, String installCheckUrl, List<String> impressionIds) {
        HttpResult response;
        logDebug("[ START INSTALL CHECK BEACON REQUEST ]");

        AdvertisingIdClient.Info advertisingIdInfo = getAdvertisingIdInfo(context);
        boolean isNotAvailable = advertisingIdInfo == null
                || TextUtils.isEmpty(advertisingIdInfo.getId());
        if (isNotAvailable) {
            logWarning("Failed to request Install Check Beacon");
            return;
        }

        StringBuilder csvIds = new StringBuilder();
        // Joins the ids with commas and no spaces. For example, ["a", "b", "c"] becomes "a,b,c",
        // which is then encrypted as one token.
        for (String id : impressionIds) {
            if (csvIds.length() != 0) {
                csvIds.append(",");
            }
            csvIds.append(id);
        }

        String requestParams = null;
        String encryptIn = encryptToken(csvIds.toString());
        if (encryptIn != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("in");
            sb.append("=");
            sb.append(encryptIn);
            sb.append("&");
            sb.append("t");
            sb.append("=");
            // current time in seconds
            String time = String.valueOf(System.currentTimeMillis());
            // Drops the last three digits of the millisecond count, which is integer division by
            // 1000. For example, "12345678" becomes "12345".
            sb.append(time.substring(0, time.length() - 3));

            // The advertising ID is fetched a second time here. If that lookup fails, ifa is sent
            // empty and optout is sent as an empty string rather than "true" or "false".
            AdvertisingIdClient.Info info = getAdvertisingIdInfo(context);
            String ifaParam = "ifa";
            String ifaValue = null;
            String optout = "";
            if (info != null) {
                ifaValue = info.getId();
                optout = String.valueOf(info.isLimitAdTrackingEnabled());
            }
            String encryptIFA = encryptToken(ifaValue);
            sb.append("&");
            sb.append(ifaParam);
            sb.append("=");
            if (encryptIFA != null) {
                sb.append(encryptIFA);
            }
            sb.append("&");
            sb.append("optout");
            sb.append("=");
            sb.append(optout);

            requestParams = sb.toString();
        }

        String completeUrl = null;
        if (requestParams != null) {
            // The parameters are joined with "?", so installCheckUrl must not already contain a
            // query string.
            completeUrl = installCheckUrl + "?" + requestParams;
        }

        if (completeUrl != null) {
            logDebug(new StringBuilder().append("Request Install Check Beacon : ").append(completeUrl).toString());
            response = sendHttpRequest(context, 1, completeUrl, null);
            if (response == null || response.statusCode != 200) {
                logWarning("Install beacon request : Failed");
            }
        } else {
            logWarning("Request Install Check Beacon is null");
        }
    }

    /**
     * Returns false if any listed board's stored timestamp is outside AppConfig.timeout minutes,
     * when timeout is set, or if any non-empty board name has no stored count. Defaults are 0 for
     * the time and -1 for the count. counts.items is replaced only after every board passes. Names
     * that are null or empty are skipped. A null or empty list, or a null counts object, returns
     * true without touching counts.
     */
    public static boolean checkNewDocumentCounts(ArrayList<String> boardNames, BoardList counts, boolean timeout) {
        long limitMinutes;
        if (boardNames != null && boardNames.size() > 0 && counts != null) {
            if (timeout) {
                limitMinutes = AppConfig.timeout;
                for(String boardName : boardNames) {
                    String timestampKey = "lg_new_count_timestamp_" + boardName;
                    long timestamp = getLongPref(timestampKey, 0L);
                    if (!BookmarkUtils.isWithinMinutes(timestamp, limitMinutes)) {
                        return false;
                    }
                }
            }
            ArrayList<BoardList.BoardItem> arrayItems = new ArrayList<>(6);
            for(String boardName : boardNames) {
                BoardList.BoardItem item = new BoardList.BoardItem();
                item.name = boardName;
                if (isNotEmpty(item.name)) {
                    String rankKey = "lg_new_document_count_" + item.name;
                    SharedPreferences prefs = getPrefs();
                    // These "lg_"-prefixed keys are separate from the "new_document_count_" keys
                    // that resetBoardRequest and loadDocumentCount use.
                    item.rank = prefs.getInt(rankKey, -1);
                    if (item.rank < 0) {
                        return false;
                    }
                    arrayItems.add(item);
                }
            }
            counts.items = arrayItems;
        }
        return true;
    }

    /**
     * Returns the stored app info, or null when nothing is stored, when the JSON fails to parse,
     * or, with checkTimestamp, when the cache has expired. Expiry means the current time has
     * reached the saved time plus cacheSeconds × 1000. For example, saved at T with cacheSeconds
     * 3600, the cache is valid until T + 3600000 ms.
     */
    public static AppInfoData loadAppInfo(boolean checkTimestamp) {
        AppInfoData appInfoData = null;
        String appInfoJson = getStringPref("app_info", "");
        if (isNullOrEmpty(appInfoJson)) {
            return null;
        }
        if (checkTimestamp) {
            long valueLong = getLongPref("appInfo_timestamp", 0L);
            // the cache time is in seconds
            if (System.currentTimeMillis() >= valueLong + AppInfoConfig.cacheSeconds * 1000L) {
                return null;
            }
        }

        // Parse errors are swallowed, so a corrupt stored value reads the same as no value.
        JsonConverter jp_converter = new VersionInfoConverter();
        try {
            AppInfoData appInfo = (AppInfoData) (isNullOrEmpty(appInfoJson) ? null : jp_converter.fromJson(appInfoJson));
            if (appInfo != null) {
                appInfoData = appInfo;
            }
        } catch (JSONException e) {
        }
        return appInfoData;
    }

    /**
     * Returns null when no count is stored (-1) or, with checkTimestamp, when the
     * "new_count_timestamp_" time is outside AppConfig.timeout minutes. Otherwise it returns a
     * BoardList with only count set. A count of 0 written by resetBoardRequest still returns a
     * non-null result.
     */
    public static BoardList loadDocumentCount(String category, boolean checkTimestamp) {
        int valueInt;
        String counterKey = "new_document_count_" + category;
        valueInt = getPrefs().getInt(counterKey, -1);
        if (valueInt < 0) {
            return null;
        }
        if (checkTimestamp) {
            String timestampKey = "new_count_timestamp_" + category;
            long valueLong = getLongPref(timestampKey, 0L);
            long limitMinutes = AppConfig.timeout;
            if (!BookmarkUtils.isWithinMinutes(valueLong, limitMinutes)) {
                return null;
            }
        }

        BoardList ret = new BoardList();
        ret.count = valueInt;
        return ret;
    }

    /**
     * Writes the fields as one JSON string under "app_info". extras is stored as a JSON string
     * nested inside the object, not as a nested object. A null appInfo passes null to putString,
     * which removes the key, so loadAppInfo then returns null.
     */
    public static void saveAppInfo(AppInfoData appInfo) {

        try {
            JSONObject json = null;
            if (appInfo == null) {
                json = null;
            } else {
                json = new JSONObject();
                json.put("version", appInfo.version);
                json.put("versionCode", appInfo.versionCode);
                json.put("marketAppLink", appInfo.marketAppLink);
                json.put("marketBrowserLink", appInfo.marketBrowserLink);
                json.put("marketShortUrl", appInfo.marketShortUrl);
                if (appInfo.extras != null) {
                    json.put("extras", new JSONObject(appInfo.extras).toString());
                }
                LineNoticeLog.log.debug("parseToJson:" + json.toString());
            }
            putStringPref("app_info", json == null ? null : json.toString());
        } catch (JSONException e) {
        }

        // The save time is written even when appInfo is null or serialization threw. A later timed
        // load therefore measures from this call either way.
        putLongPref("appInfo_timestamp", System.currentTimeMillis());
    }

    /**
     * The argument is the message. It goes out at DEBUG only when the threshold in logWithLevel
     * lets DEBUG through.
     */
    public static int logDebug(String tag) {
        return logWithLevel(Log.DEBUG, tag, null);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    public static long getLongPref(String key, long defValue) {
        SharedPreferences prefs = getPrefs();
        long ret = prefs.getLong(key, defValue);
        return ret;
    }

    /**
     * Builds a Volley cache entry from response headers. softTtl and ttl are absolute times in
     * milliseconds. no-cache or no-store returns null, so the response is not cached. A
     * Cache-Control header takes precedence over Expires. For example, max-age=60 and
     * stale-while-revalidate=30 at time N give softTtl N+60000 and ttl N+90000. must-revalidate or
     * proxy-revalidate makes ttl equal softTtl.
     */
    public static Cache.Entry parseCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;

        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = parseHttpDate(headerValue);
        }

        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // "max-age=" is 8 characters, so the number starts at index 8. An
                        // unparsable number leaves maxAge at 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // "stale-while-revalidate=" is 23 characters. As with max-age, a bad
                        // number is ignored and stays 0.
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = parseHttpDate(headerValue);
        }

        headerValue = headers.get("Last-Modified");
        if (headerValue != null) {
            lastModified = parseHttpDate(headerValue);
        }

        serverEtag = headers.get("ETag");

        if (hasCacheControl) {
            // A Cache-Control header without max-age gives softTtl = now, so the entry is
            // soft-expired at once.
            softExpire = now + maxAge * 1000;
            if (mustRevalidate) {
                finalExpire = softExpire;
            } else {
                finalExpire = softExpire + staleWhileRevalidate * 1000;
            }
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * Lists the declared fields of the runtime class only, including static and private fields but
     * not inherited ones, as "name:value" lines between braces. A field that cannot be read prints
     * as null. A null object gives "\n{\n}\n".
     */
    public static final String dumpObject(Object obj) {
        Class<?> cls = null;
        Object value = null;
        StringBuffer sb = new StringBuffer();
        sb.append("\n").append("{").append("\n");
        if (obj != null) {
            cls = obj.getClass();
            if (cls != null) {
                Field[] fields = cls.getDeclaredFields();
                for (Field field : fields) {
                    String name = field.getName();
                    value = null;
                    try {
                        field.setAccessible(true);
                        value = field.get(obj);
                    } catch (Exception e) {
                        String error = "e:" + e;
                        value = null;
                    }
                    sb.append(name).append(":").append(value).append("\n");
                }
            }
        }
        sb.append("}").append("\n");
        return sb.toString();
    }
    /**
     * Returns null both when the key is missing or JSON-null and when reading it throws, logging
     * the key in the second case. Callers cannot tell the two apart.
     */
    public static String getStringSafe(JSONObject jsonResponse, String jsonName) {
        String jsonStringSafe = null;
        try {
            jsonStringSafe = getJsonStringOrNull(jsonResponse, jsonName);
        } catch (JSONException e) {
            logWarning(new StringBuilder().append("Failed to Parse for AAG Response : ").append(jsonName).toString());
            logWarning(e.toString());
        }
        return jsonStringSafe;
    }
    /**
     * Returns the same builder. A null part is logged and skipped, so callers must add their own
     * "&" or "?" separators.
     */
    public static StringBuilder appendParam(StringBuilder urlWithParams, String paramStr) {
        if(paramStr==null) {
            logWarning("Failed to add parameter");
            return urlWithParams;
        }
        return urlWithParams.append(paramStr);
    }

    /**
     * Sets each cookie string for baseUrl. The legacy CookieSyncManager sync then throws until
     * createInstance has run, so any failure there is printed and ignored. On API 21 and up,
     * flush() writes the cookies to persistent storage.
     */
    public static void setCookies(String baseUrl, List<String> cookies) throws InterruptedException {
        CookieManager cookieManager = CookieManager.getInstance();
        boolean debugEnabled = AlvaLioConfig.DEBUG;
        for(String cookie : cookies) {
            cookieManager.setCookie(baseUrl, cookie);
            debugEnabled = AlvaLioConfig.DEBUG;
        }
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    /**
     * Normalizes each Set-Cookie value by trimming it and adding a trailing ';' when missing. For
     * example, " a=1 " becomes "a=1;" and "b=2;" stays as it is. The lookup uses this exact key
     * spelling, and a missing header returns an empty list, never null.
     */
    public static List<String> parseCookies(Map<String, List<String>> responseHeaderMap) {
        List<String> list = new ArrayList<String>();
        List<String> values = responseHeaderMap.get("Set-Cookie");
        if (values == null || values.isEmpty()) return list;
        for(String v : values) {
            v = v.trim();
            if(!v.endsWith(";")) {
                v = v + ";";
            }
            list.add(v);
            boolean debugEnabled = AlvaLioConfig.DEBUG;
        }
        return list;
    }
    /**
     * Applies the same trim-and-semicolon normalization as parseCookies to every Set-Cookie header
     * of an Apache HttpResponse. It returns an empty list when there are none.
     */
    public static List<String> parseResponseCookies(HttpResponse response) {
        List<String> cookieList = new ArrayList<String>();
        Header[] headers = response.getHeaders("Set-Cookie");
        if (headers!=null) {
            for(Header header : headers) {
                String str = header.getValue();
                str = str.trim();
                if(!str.endsWith(";")) {
                    str = str + ";";
                }
                cookieList.add(str);
                boolean debugEnabled = AlvaLioConfig.DEBUG;
            }
        }
        return cookieList;
    }
    /**
     * Does nothing when startCookieSync never ran. The field is not cleared afterwards, so a later
     * call stops the same manager again.
     */
    public static synchronized void stopCookieSync() {
        if (cookieSyncManager == null) {
            logDebug("Not sync BCookie");
            return;
        }
        cookieSyncManager.stopSync();
        logDebug("Sync BCookie stop");

    }
    /**
     * A null cookie logs and returns without creating a sync manager. createInstance returns the
     * process-wide instance, so repeated calls reuse one manager. The cookie is accepted, stale
     * cookies are pruned, and the new value is set and synced immediately.
     */
    public static synchronized void startCookieSync(Context context, String bCookie) {
        if (bCookie == null) {
            logDebug("Sync failed because BCookie is null");
            return;
        }
        cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        // bCookie is inserted into the format verbatim. For example, "abc" becomes "B=abc"
        // followed by the fixed expiry, path and domain attributes.
        String cookieStr = String.format("B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.yahoo.co.jp", bCookie);
        cookieManager.setCookie("yahoo.co.jp", cookieStr);
        cookieSyncManager.sync();
        logDebug("Sync Bcookie : " + cookieStr);
        logDebug("Sync BCookie start");
    }
    /**
     * Always posts, even when already on the main thread, so the runnable runs later on a
     * following looper turn and never inline. A new Handler is created on each call.
     */
    public static void runOnMainThread(Runnable r) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    /**
     * commit() writes to disk synchronously on the calling thread. Its success flag is ignored, so
     * a failed write goes unnoticed.
     */
    public static void putIntPref(String key, int value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt(key, value);
        prefsEdit.commit();
    }

    /**
     * Compares the current thread with the thread of the context's main Looper. Any context from
     * the same process gives the same answer.
     */
    public static boolean isMainThread(Context context) {
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

    /**
     * Two nulls are equal, and a null paired with a non-null value is not. Otherwise obj1.equals
     * decides, so an asymmetric equals makes the argument order matter.
     */
    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        if(obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Blocking call into Google Play services. It returns null on the listed failures, including
     * the IllegalStateException thrown when it is called on the main thread. Errors that are not
     * exceptions still propagate.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (RuntimeException e) {
            logWarning("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesRepairableException e) {
            logWarning("Can't get Advertising ID by " + GooglePlayServicesRepairableException.class.getName());
        } catch (IOException e) {
            logWarning("Can't get Advertising ID by " + e.getClass().getName());
        } catch (GooglePlayServicesNotAvailableException e) {
            logWarning("Can't get Advertising ID by " + GooglePlayServicesNotAvailableException.class.getName());
        }
        return  info;
    }

    /**
     * Runs the default-charset bytes through encryptAes, then Base64, then URL encoding, so
     * characters such as '+', '/' and '=' become %2B, %2F and %3D. The result can go straight into
     * a query string. A null input or an encryption failure returns null.
     */
    public static String encryptToken(String src) {
        if (src == null) {
            return null;
        }
        byte[] enc = StringUtils.encryptAes(src.getBytes());
        if (enc == null) {
            return null;
        }
        String tokenBase64Str = Base64Util.encode(enc);

        String finalStr = null;
        try {
            finalStr = URLEncoder.encode(tokenBase64Str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logWarning("Failed to encode By URLEncoder");
        }

        return finalStr;
    }

    /**
     * commit() is synchronous. A null value passed to putString removes the key, which saveAppInfo
     * relies on when clearing.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences prefs = StringUtils.getPrefs();
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString(key, value);
        prefsEdit.commit();
    }

    /**
     * The argument is the message. ERROR is the highest level logWithLevel handles, so it prints
     * unless the threshold is set above ERROR.
     */
    public static int logError(String tag) {
        return logWithLevel(Log.ERROR, tag, null);
    }

    /**
     * Returns defValue when the key is absent. SharedPreferences throws ClassCastException if the
     * key holds a non-string value.
     */
    public static String getStringPref(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        String ret = prefs.getString(key, defValue);
        return ret;
    }

    /**
     * A missing key or JSON null gives null. getString coerces other types, so a number 5 comes
     * back as "5". It throws JSONException only from getString.
     */
    public static String getJsonStringOrNull(JSONObject json, String name) throws JSONException {
        String value = null;
        if (json.has(name) && !json.isNull(name)) {
            String value2 = json.getString(name);
            value = value2;
        }
        return value;
    }

    /**
     * Starts a new unnamed thread on each call with no pooling. Any exception goes to the thread's
     * default uncaught-exception handler.
     */
    public static void runInBackground(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    public static int logWarning(String tag) {
        return logWithLevel(Log.WARN, tag, null);
    }

    /**
     * Returns -1 for a missing key, JSON null, or a value getInt cannot coerce, such as "abc",
     * which is logged. A numeric string such as "12" is coerced to 12.
     */
    public static int getIntSafe(JSONObject jsonResponse, String jsonName) {
        int jsonIntSafe = -1;
        try {
            jsonIntSafe = getJsonInt(jsonResponse, jsonName);
        } catch (JSONException e) {
            logWarning(new StringBuilder().append("Failed to Parse for AAG Response : ").append(jsonName).toString());
            logWarning(e.toString());
        }
        return jsonIntSafe;
    }

    /**
     * Builds "Android/<release> Model/<model>
     * <package>/<versionName>(<versionCode>,uid:<uid>[,appId:<description>])" followed by a fixed
     * module token. Whitespace is removed inside each part, so a model "Model X 1" becomes
     * "Model/ModelX1". If the package lookup fails, only the first two parts are returned.
     */
    public static String buildUserAgent(Context context) {
        String android = new StringBuilder().append("Android/").append(Build.VERSION.RELEASE).toString();
        String model = new StringBuilder().append("Model/").append(Build.MODEL).toString();
        String agentStr = new StringBuilder().append(android.replaceAll("\\s", "")).append(" ").append(model.replaceAll("\\s", "")).toString();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA
                    | PackageManager.GET_GIDS);
            String label = "";
            // The app description label is optional. When it is present, it is appended inside the
            // parentheses as ",appId:<description>".
            if (pi.applicationInfo.loadDescription(pm) != null) {
                label = new StringBuilder().append(",appId:").append(pi.applicationInfo.loadDescription(pm)).toString();
            }
            String appId = String.format("%s/%s(%d,uid:%d%s)",
                    packageName, pi.versionName, pi.versionCode, pi.applicationInfo.uid, label);

            agentStr += " " + appId.replaceAll("\\s", "");

            agentStr += " " + "AlvaLioSignInMod/0.1.12".replaceAll("\\s", "");
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agentStr;
    }

    /**
     * Same encryption as encryptToken but returns the raw Base64 without URL encoding. Null input
     * or an encryption failure returns null.
     */
    public static String encryptString(String str) {
        if (str == null) {
            return null;
        }
        byte[] enc = StringUtils.encryptAes(str.getBytes());
        if (enc == null) {
            return null;
        }
        return Base64Util.encode(enc);
    }

    /**
     * All preference helpers share the private file "line_notice_pref". A null context from config
     * throws RuntimeException, so every preference call fails until a context is configured.
     */
    public static SharedPreferences getPrefs() {
        Context context = LineNoticeConfig.requireContext();
        SharedPreferences prefs = null;
        if (context == null) {
            throw new RuntimeException("getSharedPreferences context is null");
        } else {
            prefs = context.getSharedPreferences("line_notice_pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }
    /**
     * Returns null for a missing key or JSON null. getJSONObject throws JSONException when the
     * value exists but is not an object, such as a string.
     */
    public static JSONObject getJsonObject(JSONObject json, String name) throws JSONException {
        JSONObject value = null;
        if (json.has(name) && !json.isNull(name)) {
            JSONObject value2 = json.getJSONObject(name);
            value = value2;
        }
        return value;
    }

    /**
     * -1 stands for a missing or null value, so a stored -1 looks the same. getInt coerces doubles
     * by truncation, so 3.7 becomes 3, and it also parses numeric strings.
     */
    public static int getJsonInt(JSONObject json, String name) throws JSONException {
        int value = -1;
        if (json.has(name) && !json.isNull(name)) {
            int value2 = json.getInt(name);
            value = value2;
        }
        return value;
    }

    /**
     * Below API 21, expired cookies are pruned before the read. getCookie returns null when no
     * cookie matches baseUrl.
     */
    public static String getCookie(String baseUrl) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeExpiredCookie();
        }
        return cookieManager.getCookie(baseUrl);
    }

    /**
     * Only null and length 0 count as empty. A whitespace-only string such as " " is non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.length() == 0);
    }
    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }
    /**
     * Returns 0 when the text matches none of DateUtils' default HTTP date formats.
     * parseCacheEntry treats 0 as "no date".
     */
    public static long parseHttpDate(String dateStr) {
        long time = 0;
        try {
            time = DateUtils.parseDate(dateStr).getTime();
        } catch (DateParseException e1) {
        }
        return time;
    }
    /**
     * Records the current time as the category's latest board request and zeroes its new-document
     * count. These are two separate commits, so the two writes are not atomic.
     */
    public static void resetBoardRequest(String category) {
        String timestampKey = "board_request_timestamp_" + category;
        long timestamp = System.currentTimeMillis();
        putLongPref(timestampKey, timestamp);

        String counterKey = "new_document_count_" + category;
        putIntPref(counterKey, 0);
    }


    /**
     * commit() blocks until the value is on disk. Its return value is ignored.
     */
    public static void putLongPref(String key, long value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putLong(key, value);
        prefsEdit.commit();
    }

}
