package net.ellazo;

import java.util.List;

/**
 * Settings of the AlvaLio login. AlvaLioLogin.init fills them from the manifest's
 * "com.nhn.android.alvalio.*" meta-data; the rest keep the values given here.
 */
public class AlvaLioConfig {

    /** Charset of query values, form bodies, and responses that name none. */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Null until it is set; nothing in this class gives it a value.
     */
    public static String clientId;

    /** Full request URLs, one per ApiType. */
    public static String tokenLoginUrl;
    public static String profileUrl;
    public static String checkTokenUrl;
    public static String revokeTokenUrl;
    public static String idLoginUrl;
    public static String guestLoginUrl;
    public static String mapTokenToGuestUrl;
    public static String nativeUiIdPasswdLoginUrl;

    public static String joinUrl;
    public static String finishUrl;
    /**
     * Null until it is set; this class makes no empty list for it.
     */
    public static List<String> webviewPermittedUrls;

    /** When set, the session cookie goes with every login request. */
    public static boolean useCookieAuth = false;
    public static String sessionCookieName = "NEO_SES";
    public static String checkCookieName = "NEO_CHK";

    /** Connect and read timeout of the login requests, in milliseconds. */
    public static int timeout = 10000;

    /** Developer logging, turned on by the meta-data "DevLog" = "print". */
    public static boolean DEBUG = false;

    /** Replaces the built-in error codes and texts when set. */
    public static MessageProvider messageProvider;
}
