/*
 * Turns app URLs into intents for the matching screen, checks links against the allowed click
 * patterns, and holds the JavaScript bridge callbacks used by one web view. Each router is bound
 * to a single BridgeWebView, and its inner callback classes reach that view through the enclosing
 * instance. BridgeMessageHandler and ToggleCallback take their listeners from a Context passed in.
 * Page messages reach BridgeMessageHandler.onResult, which picks an action by event type: open a
 * link, show a title, open a map, or open an ad. Building a router registers a fresh
 * AdCheckCallback with the AdManager singleton.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ad.client.shared.util.DisplayMetricsHolder;
import app.model.item.ItemInfo;
import jp.co.yahoo.android.ads.sharedlib.adcomponent.YJAdSdkBrowserActivity;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioBrandWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioCuratorWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioItemWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioMapWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioTopicWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWorksWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.OtherWebViewActivity;
import jp.quatenex.welsalio.android.viewer.data.category.CategoryType;
import jp.quatenex.welsalio.android.viewer.repository.bookmark.CheckBookmarkResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookmark.util.BookmarkUtils;
import app.welsalio.config.WelsalioUrls;
import app.task.bookmark.CheckBookmarkTask;
import app.webbridge.EventParser;
import app.webbridge.EventType;
import app.webbridge.JsBridge;

public class UrlRouter {

    /**
     * The web view this router serves; BookmarkCheckTask, the ad branch of BridgeMessageHandler
     * and AdCheckCallback all act on it or its activity.
     */
    public final BridgeWebView host;

    public String url;
    public PageType pageType;
    public BridgeWebView.HostActivityListener hostCallback;
    public boolean pending = false;
    public BridgeWebView.NavigationListener navigationListener;

    public UrlRouter(BridgeWebView host) {
        this.host = host;
        if (host.getActivity() instanceof BridgeWebView.HostActivityListener) {
            // The activity is kept only when it implements HostActivityListener, otherwise
            // hostCallback stays null.
            this.hostCallback = (BridgeWebView.HostActivityListener) host.getActivity();
        }
        // Replaces any listener the AdManager singleton held, so only the most recently built
        // router hears that the bridge is ready for ads.
        AdManager.getInstance().loadListener = new AdCheckCallback();
    }

    /**
     * Returns capture group type.depth of type.pattern, searched in the URL-decoded url cut at its
     * last '?'; for example "a%2Fb?x=1" becomes "a/b?x=1" and is matched as "a/b". Returns null
     * when decoding fails, nothing matches, depth is -1, or the pattern has fewer groups than
     * depth.
     */
    public static String extractGroup(String url, PageType type) {
        Pattern pattern = Pattern.compile(type.pattern);
        String decoded;
        try {
            decoded = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (decoded.contains("?")) {
            decoded = decoded.substring(0, decoded.lastIndexOf("?"));
        }
        Matcher matcher = pattern.matcher(decoded);
        boolean find = matcher.find();
        // depth -1 marks a page type with nothing to extract; the groupCount check keeps
        // matcher.group from throwing for a group the pattern lacks.
        boolean hasGroupType = type.depth != -1;
        boolean hasGroup = matcher.groupCount() >= type.depth;
        return (find && hasGroupType && hasGroup) ? matcher.group(type.depth) : null;
    }

    /**
     * Builds the intent that opens url: the home tab, a category of the main screen, the web view
     * activity for its page type, or the generic web view for anything else.
     */
    public static Intent route(Context context, String url) {
        Intent ret;
        // the works page (with or without its filter's query) has its own screen, before the curator pattern
        if (url.startsWith(WelsalioUrls.WELSALIO_WORKS_URL)) {
            return new Intent(context, WelsalioWorksWebViewActivity.class).putExtra("url", url);
        }
        PageType pagetype = PageType.fromUrl(url);
        pagetype.toString();
        // cases are the ordinals of PageType
        switch (pagetype.ordinal()) {
            case 0:
                ret = MainActivity.createIntent(context);
                ret.putExtra("tab", MainActivity.TabType.Home.name());
                break;
            case 1:
                String category = PageType.categoryName(url);
                // An unknown name opens the top category, as PageWebViewClient does.
                CategoryType categoryType = CategoryType.fromName(category);
                ret = MainActivity.createIntentForCategory(context, categoryType != null ? categoryType : CategoryType.TOP);
                break;
            case 2:
                ret = WelsalioListWebViewActivity.createIntent(context, url);
                break;
            case 3:
                ret = WelsalioBrandWebViewActivity.createIntent(context, url);
                break;
            case 4:
                ret = WelsalioItemWebViewActivity.createIntent(context, url);
                break;
            case 5:
                ret = WelsalioCuratorWebViewActivity.createIntent(context, url);
                break;
            // Ordinals 6 and 8 share the topic screen.
            case 6:
            case 8:
                ret = WelsalioTopicWebViewActivity.createIntent(context, url);
                break;
            case 7:
                ret = WelsalioMapWebViewActivity.createIntent(context, url);
                break;
            // Every other page type, including ordinals past 8, falls back to the generic web
            // view.
            default:
                ret = OtherWebViewActivity.createIntent(context, url);
                break;
        }
        return ret;
    }

    /**
     * String.matches needs the whole url to match a pattern; the first match returns true, and an
     * empty pattern list allows nothing.
     */
    public static boolean isAllowedUrl(String url) {
        for(String pattern: WelsalioUrls.CLICK_URL_PATTERNS) {
            if(url.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    public interface TitleListener {
        void showTitle(String title);
    }

    public interface ToggleListener {
        void onToggle(boolean on);
    }

    //region callback
    public class BookmarkCheckTask extends CheckBookmarkTask {

        public BookmarkCheckTask() {
        }

        /**
         * A valid response copies its favorite flag and bookmark id to the activity. Otherwise a
         * logged-out user keeps the current state, while a logged-in user gets both set to null,
         * whether the response was missing or invalid.
         */
        @Override
        public void onPostExecute(CheckBookmarkResponse response) {
            Boolean isFavorite = null;
            Long bookmarkId = null;
            if (response != null && response.isValid()) {
                bookmarkId = response.getResult().getBookmarkId();
                isFavorite = response.getResult().getFavorite();
                host.getActivity().setFavoriteState(isFavorite);
                host.getActivity().setBookmarkId(bookmarkId);
                return;
            }
            if(!App.getInstance().isLoggedIn()) {
                return;
            }
            if (response != null) {
                response.getResultCode();
                response.getResultMessage();
            }
            host.getActivity().setFavoriteState(isFavorite);
            host.getActivity().setBookmarkId(bookmarkId);
        }
    }

    /**
     * Handles page messages sent through the bridge; an event whose listener is null is ignored,
     * while the ad event needs no listener.
     */
    public class BridgeMessageHandler implements JsBridge.Callback {

        public BridgeWebView.HostActivityListener host;
        public TitleListener titleListener;

        /**
         * Each listener stays null unless the context implements its interface; a context may
         * implement both, one or neither.
         */
        public BridgeMessageHandler(Context host) {
            if(host instanceof BridgeWebView.HostActivityListener) {
                this.host = (BridgeWebView.HostActivityListener) host;
            }
            if(host instanceof TitleListener) {
                titleListener = (TitleListener) host;
            }
        }

        @Override
        public void onResult(String callbackId, String message) {
            // Messages with no recognised event type are dropped, and ordinals not listed below do
            // nothing.
            EventType event = EventParser.parseEventType(message);
            if (event == null) {
                return;
            }
            // cases are the ordinals of EventType
            switch (event.ordinal()) {
                // Open-link event: a missing url key makes getString throw, leaving url null so
                // nothing opens.
                case 1:
                    if (host != null) {
                        JSONObject eventJson = EventParser.parseJson(message);
                        String url = null;
                        try {
                            url = eventJson == null ? null : eventJson.getString("url");
                        } catch(JSONException e) {
                          // nothing trap
                        }
                        if (!TextUtils.isEmpty(url)) {
                            host.openNextContent(url);
                        }
                    }
                    break;
                // Title event: Html.fromHtml turns entities and tags in the title into plain text;
                // an empty result is not shown.
                case 3:
                    if (titleListener != null) {
                        JSONObject eventJson = EventParser.parseJson(message);
                        String title = null;
                        try {
                            title = eventJson == null ? null : eventJson.getString("title");
                            if (title != null) {
                                title = Html.fromHtml(title).toString();
                            }
                        } catch(JSONException e) {
                            // nothing trap
                        }
                        if (!TextUtils.isEmpty(title)) {
                            titleListener.showTitle(title);
                        }
                    }
                    break;
                // Map event: for lat 35.0, lng 139.5, zoom 0 and spotName "Park" the url is
                // "geo:35.0,139.5?z=15&q=35.0,139.5(Park)". A zoom of 0, which optInt also returns
                // when the key is absent, becomes 15, and an empty spot name adds no parentheses.
                case 2:
                    if (host != null) {
                        JSONObject eventJson = EventParser.parseJson(message);
                        String url = null;
                        if (eventJson != null) {
                            try {

                                // getJSONObject throws when location is absent or not an object,
                                // so url stays null and no map opens.
                                JSONObject locationJson = eventJson.getJSONObject("location");
                                double lat = locationJson.optDouble("lat");
                                double lng = locationJson.optDouble("lng");
                                int zoom = locationJson.optInt("zoom");
                                String spotName = locationJson.optString("spotName");
                                String latlng = lat + "," + lng;
                                String encodedSpotName = TextUtils.isEmpty(spotName) ? "" : ("(" + Uri.encode(spotName) + ")");
                                String query = "&q=" + latlng + encodedSpotName;

                                url = "geo:" + latlng + "?z=" + (zoom == 0 ? "15" : zoom) + query;

                            } catch(JSONException | NumberFormatException e) {
                                // nothing trap
                            }
                        }
                        if (!TextUtils.isEmpty(url)) {
                            host.openGeoUrl(url);
                        }
                    }
                    break;
                // Ad event: index picks an entry of AdManager's ad list and defaults to 0;
                // isOptout chooses the ad's opt-out page over its landing page.
                case 4: {
                    JSONObject eventJson = EventParser.parseJson(message);
                    int indexLoc = eventJson == null ? 0 : eventJson.optInt("index", 0);
                    boolean isOptout = false;
                    eventJson = EventParser.parseJson(message);
                    isOptout = eventJson == null ? false : eventJson.optBoolean("isOptout", false);
                    AdManager adManager = AdManager.getInstance();
                    BridgeWebView fragment = UrlRouter.this.host;
                    List<ItemInfo> ads = adManager.ads;
                    if(isOptout) {
                        // open the ad's opt-out page in the ad SDK browser
                        if (ads != null && ads.size() > indexLoc) {
                            Context activity = fragment.getActivity();
                            // The ad's author field holds the opt-out url.
                            String optoutUrl = adManager.ads.get(indexLoc).author;
                            String bcookie = e.a.a.a.a.c.b_2.b();
                            Intent intent = new Intent(activity, YJAdSdkBrowserActivity.class);
                            intent.putExtra("YJADSDK_URL", optoutUrl);
                            // Display metrics are read once and cached in the shared holder for
                            // later clicks.
                            if (DisplayMetricsHolder.displayMetrics == null) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                                        .getMetrics(metrics);
                                DisplayMetricsHolder.displayMetrics = metrics;
                            }
                            // The screen's scaledDensity is passed as the ad ratio.
                            intent.putExtra("YJADSDK_ADRATIO", (double) DisplayMetricsHolder.displayMetrics.scaledDensity);
                            if (bcookie != null) {
                                intent.putExtra("YJADSDK_BCOOKIE", bcookie);
                            }
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        // open the ad's landing page in an external browser
                        if (ads != null && ads.size() > indexLoc) {
                            try {
                                // The landing url comes from the ad's tag field and opens in
                                // whatever app handles a browsable VIEW intent.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(adManager.ads.get(indexLoc).tag));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // EXTRA_APPLICATION_ID names this app to the browser, which can
                                // then reuse one tab for its links.
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                        fragment.getActivity().getPackageName());
                                // Failures such as no app handling the url are swallowed, so the
                                // click simply does nothing.
                                fragment.getActivity().startActivity(intent);
                            } catch (Exception e) {
                                // nothing trap
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Passes a page value to a ToggleListener context; Boolean.parseBoolean gives true only for
     * "true" in any letter case, so other non-blank text turns the toggle off, and blank values
     * are ignored.
     */
    public class ToggleCallback implements JsBridge.Callback {

        public ToggleListener host;

        public ToggleCallback(Context host) {
            if (host instanceof ToggleListener) {
                this.host = (ToggleListener) host;
            }
        }

        @Override
        public void onResult(String callbackId, String value) {
            if (BookmarkUtils.isNotBlank(value)) {
                boolean on = Boolean.parseBoolean(value);
                if (this.host != null) {
                    host.onToggle(on);
                }
            }
        }

    }

    /**
     * When the bridge is ready, probes the page and sends ads to this router's web view only if
     * the page replies "true".
     */
    public class AdCheckCallback implements AdManager.AdCallback {

        public AdCheckCallback() {
        }

        // gives BridgeCallback access to the enclosing router
        public UrlRouter getRouter() {
            return UrlRouter.this;
        }

        @Override
        public void onBridgeReady() {
            // asks the page whether it has an ad slot that still waits for ad data
            host.getJsBridgeExecuter().loadWithCallback(host,
                    "javascript:alert('%s' + ((document.getElementById('MdCMN20Ad') !== null) && (document.getElementById('var_yj_ads_json') === null) && (typeof nj.mtmsp.ad.yahooApp.setAdData === 'function')));",
                    new JsBridge.Callback() {
                        @Override
                        public void onResult(String callbackId, String value) {
                            // The script yields "true" only when the ad slot element exists, no ad
                            // JSON element exists yet, and setAdData is a function.
                            if (value != null && value.equals("true")) {
                                AdManager.getInstance().sendAds(host);
                            }
                        }
                    });
        }

    }
    //endregion callback
}
