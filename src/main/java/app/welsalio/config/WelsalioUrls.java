package app.welsalio.config;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.web.PageType;
import lan.notice.model.ServerEnv;

/**
 * Site, account-server and suggest-server settings. The site's host is not written here: it is
 * taken from PageType's own patterns, so these URLs and the page router always agree.
 */
public final class WelsalioUrls {

    /**
     * In milliseconds: 10 s to connect and 30 s to read.
     */
    public static final int CONNECT_TIMEOUT_MS = 10000;
    public static final int READ_TIMEOUT_MS = 30000;

    /**
     * The host part of PageType.TOP's pattern, still a regex: it also accepts the beta and alpha
     * hosts.
     */
    private static final String HOST_PATTERN = hostPatternOf(PageType.TOP.pattern);

    /**
     * Static fields initialize in source order. Moving this above HOST_PATTERN would pass null to
     * hostOf and throw NullPointerException.
     */
    public static final String WELSALIO_HOST = hostOf(HOST_PATTERN);
    public static final String WELSALIO_ROOT_URL = "https://" + WELSALIO_HOST;
    /** Ends with "/", so paths such as "m/search?q=" are appended directly. */
    public static final String WELSALIO_BASE_URL = WELSALIO_ROOT_URL + "/";
    public static final String WELSALIO_MOBILE_URL = WELSALIO_BASE_URL + "m/";
    /** The signed-in user's works list; the works filter appends "?q=" and "&ci=". */
    public static final String WELSALIO_WORKS_URL =
            WELSALIO_MOBILE_URL + myPagePathOf(PageType.CURATOR.pattern) + "/works";

    /** Any URL of the site, with or without a path. */
    public static final String WELSALIO_URL_PREFIX_PATTERN = "^http(s)?://" + HOST_PATTERN + "(/.*)?$";
    /** A page of the site, on which the page script and its bridge run. */
    public static final String PAGE_PATTERN = "^http(s)?://" + HOST_PATTERN + "/.*$";
    /** Links that leave the app for another app or the browser. */
    public static final String[] CLICK_URL_PATTERNS = {
            "^market://.*",
            "^http(s)?://play\\.google\\.com/store/.*",
    };

    /** The account server: a setting pointing at the stand-in server on this machine. */
    public static final String ACCOUNT_BASE_URL = "http://localhost:18080/account/";
    /**
     * Same as the base, ending in "/".
     */
    public static final String ACCOUNT_URL = ACCOUNT_BASE_URL;
    /**
     * getHost gives the host name alone, without scheme or port.
     */
    public static final String ACCOUNT_HOST = URI.create(ACCOUNT_BASE_URL).getHost();
    public static final String LOGIN_URL = ACCOUNT_BASE_URL + "login";
    public static final String LIVEDOOR_LOGIN_URL = ACCOUNT_BASE_URL + "login/livedoor";
    public static final String YAHOO_LOGIN_URL = ACCOUNT_BASE_URL + "login/yahoo";
    public static final String JOIN_APP_URL = ACCOUNT_BASE_URL + "join";

    /** The suggest server: a setting pointing at the stand-in server on this machine. */
    public static final String AC_URL = "http://localhost:18080/ac";

    /** The bundled category list, under src/main/assets. */
    public static final String CATEGORIES_PATH = "categories.json";

    /** Placeholders: the app's own Twitter keys are not in the source. */
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /** Caught in the login web view, never loaded; it must not be a site URL. */
    public static final String TWITTER_CALLBACK_URL = ACCOUNT_BASE_URL + "twitter/callback";
    /** The Twitter provider's OAuth endpoints: a setting pointing at the stand-in server on this machine. */
    public static final String TWITTER_OAUTH_URL = "http://localhost:18080/oauth/";
    public static final String TWITTER_REQUEST_TOKEN_URL = TWITTER_OAUTH_URL + "request_token";
    public static final String TWITTER_ACCESS_TOKEN_URL = TWITTER_OAUTH_URL + "access_token";
    public static final String TWITTER_AUTHORIZE_URL = TWITTER_OAUTH_URL + "authorize";

    public static final ServerEnv ENVIRONMENT = ServerEnv.REAL;

    private WelsalioUrls() {
    }

    /**
     * "^http(s)?://HOST(/)?..." gives "HOST", up to the first group after the scheme that follows
     * it.
     */
    private static String hostPatternOf(String pagePattern) {
        // PageType.TOP's pattern must hold "://" and, after the host, "(/)?"; without them
        // substring throws. For example, "^http(s)?://a\\.b(/)?.*" gives "a\\.b".
        String rest = pagePattern.substring(pagePattern.indexOf("://") + 3);
        return rest.substring(0, rest.indexOf("(/)?"));
    }

    /**
     * Drops the optional groups and unescapes the dots: the production host.
     */
    private static String hostOf(String hostPattern) {
        // Removes only optional groups without nested parentheses. For example, "(x\\.)?a\\.b"
        // gives "a.b".
        return hostPattern.replaceAll("\\([^)]*\\)\\?", "").replace("\\.", ".");
    }

    /**
     * The user's own page in the curator pattern, the alternative given beside "profile".
     */
    private static String myPagePathOf(String curatorPattern) {
        // For example, "(mine|profile)" gives "mine". The name matches letters, digits and
        // underscores only. Without such a group the path is "profile".
        Matcher matcher = Pattern.compile("\\((\\w+)\\|profile\\)").matcher(curatorPattern);
        return matcher.find() ? matcher.group(1) : "profile";
    }
}
