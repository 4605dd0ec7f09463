/*
 * Routes links inside the app. handleLanLink accepts URLs with the LAN scheme and splits them
 * through parseLanScheme into a host and a query. It then dispatches on the host: "browser" opens
 * the query as an external URL, "board" starts the board activity, and any other host goes to the
 * registered app link listener. openMarket and openHttpLink hand market and http(s) URLs to the
 * Play Store app or a browser. Each returns false when the URL is not one it handles, so a caller
 * can try another handler.
 */
package app.bookmark.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import line.notice.AppLinkListener;
import line.notice.LineNoticeConfig;
import app.board.AppConfig;
import lan.notice.model.UrlPair;
import app.net.Logger;
import util.StringUtils;

/**
 * Url navigation utils
 */
public class LanLinkUtil {

    public static Logger log = new Logger("LAN-LanLinkUtil");

    /**
     * Compared case-insensitively in parseLanScheme; its length, six characters, is also the
     * offset where the host starts.
     */
    private final static String LAN_SCHEME = "LAN://";

    // lan link handlers
    private static final String LINK_BROWSER = "browser";
    private static final String LINK_BOARD = "board";

    /**
     * Returns false only for an empty url or a non-LAN scheme; every LAN url, even one that cannot
     * be parsed, counts as handled and returns true.
     */
    public static boolean handleLanLink(Context context, String url) {

        if (StringUtils.isNullOrEmpty(url)) {
            return false;
        }

        if (isLanUri(Uri.parse(url)) == false) {
            return false;
        }

        UrlPair pair = parseLanScheme(url);
        // Uri.parse can see a LAN scheme in text that parseLanScheme still rejects, such as
        // "lan:board", which is shorter than the prefix; such urls are logged and reported as
        // handled.
        if (pair == null) {
            log.debug("LanSchmePair null url:" + url);

            // 잘못된 스킴을 입력한 경우
            return true;
        }

        // Host comparisons ignore case, so "BOARD" and "board" both match.
        if (LINK_BROWSER.equalsIgnoreCase(pair.host)) {

            // lan://browser?url
            sendToBrowser(context, pair.query);

        } else if (LINK_BOARD.equalsIgnoreCase(pair.host)) {

            // LAN://board?category=notice&documentId=111
            String query = pair.query;
            // An empty query on a board link is only logged and nothing opens; a query with three
            // or more '&' parts matches neither branch below and is ignored as well.
            if (StringUtils.isNullOrEmpty(query)) {
                log.debug("query is null.");

            } else {

                // Splitting on "&" is positional: the first part goes as category and the second
                // as documentId, each without its "name=" prefix.
                String[] splitArray = query.split("&");

                // simple category
                // LAN://board?category
                if (splitArray.length == 1) {

                    // With a single part the whole text is passed on as the category, including
                    // any "name=" prefix, so "category=notice" arrives unchanged.
                    String category = splitArray[0];
                    StringUtils.openBoardActivity(category);

                }
                // category and documentId
                // LAN://board?category=notice&documentId=111
                else if (splitArray.length == 2) {

                    // For "category=notice&documentId=111", indexOf('=') is 8, so substring(9)
                    // gives "notice", and the second part gives "111"; a part with no '=' gets
                    // index -1 and substring(0) keeps it whole.
                    String category = splitArray[0].substring(splitArray[0].indexOf('=') + 1);
                    String documentId = splitArray[1].substring(splitArray[1].indexOf('=') + 1);
                    Context appContext = LineNoticeConfig.requireContext();

                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // application context rather than an activity; openType 1, category and
                    // documentId travel as extras.
                    Intent intent = new Intent(LineNoticeConfig.requireContext(), AppConfig.activityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("openType", 1);
                    intent.putExtra("category", category);
                    intent.putExtra("documentId", documentId);
                    appContext.startActivity(intent);

                    StringUtils.resetBoardRequest(category);
                }

            }

        } else {

            // 커스텀 핸들러로 전달
            notifyNoticeListener(pair.buildUrl());

        }

        return true;

    }

    /**
     * Opens a market: URL in the Google Play app only when the configured store is "googleplay"
     * and that app is installed; every other case returns false and leaves the url to the caller.
     */
    public static boolean openMarket(Context activityContext, String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return false;
        }

        if ("googleplay".equalsIgnoreCase(LineNoticeConfig.store) == false) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || (scheme.equalsIgnoreCase("market") == false)) {
            return false;
        }

        boolean isGooglePlayInstalled = false;
        // A null context leaves isGooglePlayInstalled false, so the method returns false before
        // startActivity could be reached.
        if (activityContext != null) {
            PackageManager packageManager = activityContext.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent, and
                // the empty catch turns that into "not installed".
                packageManager.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);
                isGooglePlayInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (isGooglePlayInstalled == false) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // setPackage limits the VIEW intent to the Play Store app, so no other market app or
        // chooser is offered.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityContext.startActivity(intent);

        return true;
    }

    /**
     * Accepts only http and https schemes, in any letter case. It returns true once startBrowser
     * is called, even if the launch failed and was only logged there.
     */
    public static boolean openHttpLink(Context activityContext, String url) {

        if (StringUtils.isNullOrEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            startBrowser(activityContext, uri);
            return true;
        }

        return false;

    }

    /**
     * Passes a link with an unhandled host to the registered app link listener
     *
     * @param url link url
     */
    public static void notifyNoticeListener(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        if (LineNoticeConfig.getAppLinkListener() != null) {
            // The object from getAppLinkListener is cast to LinkListenerWrapper, and its inner
            // listener receives the url; a wrapper holding no listener is skipped silently.
            AppLinkListener appLinkListener = ((LineNoticeConfig.LinkListenerWrapper) LineNoticeConfig.getAppLinkListener()).listener;
            if (appLinkListener != null) {
                appLinkListener.onAppLink(url);
            }
        } else {
            log.debug("LineNoticeListener null");
        }
    }

    /**
     * Returns null for empty input, input shorter than the prefix, or a different prefix.
     * Otherwise it returns a UrlPair whose host is the text before the first '?' and whose query
     * is the text after it. For the form shown below, the host comes out as "board/", with the
     * slash kept.
     */
    public static UrlPair parseLanScheme(String url) {

        // lan://board/?category=notice&documentId=101707091257260969059

        log.debug("getLanSchemePair " + url);
        if (StringUtils.isNullOrEmpty(url)) {
            log.debug("url empty");
            return null;
        }

        if (url.length() < LAN_SCHEME.length()) {
            log.debug("url len less than scheme");
            return null;

        }

        String scheme = url.substring(0, LAN_SCHEME.length());
        String remainUrl = url.substring(LAN_SCHEME.length());

        if (LAN_SCHEME.equalsIgnoreCase(scheme)) {
            UrlPair schemePair = new UrlPair();

            int index = remainUrl.indexOf("?");
            if (index < 0) {
                schemePair.host = remainUrl;
                return schemePair;
            }

            schemePair.host = remainUrl.substring(0, index);

            if (remainUrl.length() > index) {
                schemePair.query = remainUrl.substring(index + 1);
            }

            log.debug(schemePair.toString());
            return schemePair;
        }

        log.debug("it's not lan scheme " + scheme);
        return null;
    }

    /**
     * Any failure to start the activity, such as no app handling the URI, is caught and logged, so
     * callers never get an exception from here.
     */
    public static void startBrowser(Context activityContext, Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(intent);
        } catch (Exception e) {
            log.error("sendToBrowser error", e);
        }
    }

    public static boolean isHttpsUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if (scheme.equalsIgnoreCase("https")) {
            return true;
        }
        return false;
    }

    public static boolean isLanUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        if (scheme.equalsIgnoreCase("LAN")) {
            return true;
        }
        return false;
    }

    /**
     * Empty urls are ignored; all others go to startBrowser with no scheme check, so a browser
     * link may carry any URI.
     */
    public static void sendToBrowser(Context context, String url) {
        log.debug("sendToBrowser url:" + url);

        if (StringUtils.isNullOrEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        startBrowser(context, uri);
    }
}
