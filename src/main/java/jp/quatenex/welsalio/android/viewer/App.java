/*
 * Builds the app's process-wide services once in onCreate and hands them out through static
 * getters that all go through getInstance(), which works only after onCreate assigns instance.
 * Startup reads the package version, then sets up the user agent and HTTP clients, a Volley queue
 * with image loaders, social SDKs, WebView cookies, migrated preferences, RenderScript, analytics
 * and the notice board, in an order where later steps use values set by earlier ones. Session
 * state lives in default SharedPreferences under NEO_SES and NEO_CHK. syncCookies and
 * addCookiesToStore copy those values into WebView cookies or an Apache cookie store for the root
 * and account hosts. clearSession reverses a login.
 */
package jp.quatenex.welsalio.android.viewer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.util.LruCache;
import android.support.v8.renderscript.RenderScript;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.auth.social.kit.ServiceKit;
import core.auth.social.kit.session.ServiceKitCore;
import core.auth.social.kit.session.manager.SessionStore;
import line.notice.LineNotice;
import line.notice.LineNoticeConfig;
import lan.notice.model.ChannelType;
import app.board.model.BoardInfo;
import app.notice2.NoticeStrings;
import app.welsalio.config.WelsalioUrls;
import app.image.retry.RetryImageLoader;
import app.bookmark.list.dialog.BookmarkListFragment;
import app.home.category.HomeFragment;
import app.util.throttle.ClickThrottle;
import ui.widget.ToastPresenter;
import app.util.flag.SwitchHolder;
import app.net.api.CookieHttpClient;
import app.net.api.TokenHttpClient;
import image.loader.ImageLoaderConfig;
import image.loader.BitmapLruCache;
import image.loader.NullImageCache;
import app.data.migration.PreferenceMigrator;
import app.alvalio.login.AlvaLioLogin;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity.TabType;
import jp.quatenex.welsalio.android.viewer.activity.notice.WelsalioNoticeBoardActivity;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;
import jp.quatenex.welsalio.android.viewer.repository.preference.PreferenceRepository;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class App extends Application {
    public static final String tag = App.class.getSimpleName();
    public ToastPresenter dataManager;
    public Calendar calendar;
    public CookieHttpClient apiClient;
    public TokenHttpClient secondaryApiClient;
    public String apiEndpoint;
    public Cache diskCache;
    /**
     * In-memory bitmap cache handed to dataRequester; secondaryRequester is given a NullImageCache
     * instead of this one.
     */
    public ImageLoader.ImageCache cacheStore;
    public RequestQueue requestQueue;
    public RetryImageLoader dataRequester;
    public ImageLoaderConfig secondaryRequester;
    public ClickThrottle appStore;
    public Tracker analyticsTracker;
    public Typeface robotoTypeface;
    public PreferenceRepository preferenceRepository;
    /**
     * LRU map from a (String, Integer) pair to a Float, created in initFloatCache with room for
     * 1000 entries; once it is full, the least recently used entry is evicted.
     */
    public LruCache<Pair<String, Integer>, Float> floatCache;
    /**
     * Assigned near the end of onCreate and cleared in onTerminate; getInstance throws whenever it
     * is null.
     */
    public static App instance;
    public String userAgent;
    public String versionName;
    /**
     * versionName cut before its first dash, e.g. "3.2.1-beta" gives "3.2.1" and "3.2.1" stays as
     * it is; it goes into the user agent and the app-version cookie.
     */
    public String shortVersionName;
    public RenderScript renderScript;

    /**
     * Order matters: the session values are blanked before clearSessionCookies runs, so its
     * isLoggedIn check sees an empty NEO_SES and removes every WebView cookie before the version
     * cookies are written again.
     */
    public static void clearSession() {
        App.getInstance().initServices();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
        editor.putString("NEO_SES", "");
        editor.putString("NEO_CHK", "");
        // commit writes synchronously, so the blanked values are stored before the cookie and
        // logout steps below run.
        editor.commit();
        App.getInstance().clearSessionCookies();
        App.getInstance().resetApiClient();
        App.getInstance().logOutSessions();
    }

    public final void initNoticeSupport() {
        LineNotice.init(this);
        // notice server (R.string.notice_server_url), used in place of the SDK's own host table
        LineNoticeConfig.serverUrl = getString(R.string.notice_server_url);
        LineNoticeConfig.setCacheEnabled(true);
        LineNoticeConfig.setAppId(getString(R.string.notice_app_id));
        LineNoticeConfig.setRegion(WelsalioUrls.ENVIRONMENT);
        LineNoticeConfig.setChannel(ChannelType.LINE3RD);
        LineNoticeConfig.setLanguage(AlvaLioLogin.getLanguageTag(Locale.JAPANESE));
        LineNoticeConfig.setCountry((Locale.JAPAN == null ? Locale.getDefault() : Locale.JAPAN).getCountry());
        LineNoticeConfig.setAppName(AlvaLioLogin.getLanguageTag(Locale.JAPANESE));
        LineNoticeConfig.setStore("googleplay");
        // The notice count is capped at 1 on every API level except 26, where the library's own
        // setting is left in place.
        if (Build.VERSION.SDK_INT != 26) {
            LineNoticeConfig.setMaxCount(1);
        }
        // Registers a header board for the "notice" category, with its title taken from the notice
        // strings; notices open in WelsalioNoticeBoardActivity.
        BoardInfo boardInfo = new BoardInfo();
        boardInfo.category = "notice";
        boardInfo.headerTitle = NoticeStrings.getString("board_title_notice");
        LineNoticeConfig.registerHeader(boardInfo);
        LineNoticeConfig.setNoticeClass(WelsalioNoticeBoardActivity.class);
        LineNotice.showNotices(true, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SwitchHolder.setEnabled(isDebugMode());
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.versionName = pkgInfo.versionName;
            this.shortVersionName = pkgInfo.versionName.indexOf("-") >= 0 ? pkgInfo.versionName.substring(0, pkgInfo.versionName.indexOf("-")) : pkgInfo.versionName;
            initDataManager();
            // shortVersionName must already be set here, because initApiClients builds the user
            // agent from it and initCookies later writes it into a cookie.
            initApiClients();
            this.apiEndpoint = getResources().getString(R.string.api_v2_endpoint);
            // The connection factory inside reads App.getUserAgent() only when a request opens a
            // connection, not while the queue is being built.
            initRequestQueue();
            this.robotoTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            initAppStore();
            initNetworkLibrary();
            initCookies();
            initStorage();
            initPreferences();
            initRenderScript();
            // Needs preferenceRepository, so it has to run after initPreferences.
            initCacheWithPreferences();
            // From here on getInstance() no longer throws; the steps above work through this
            // instead.
            instance = this;
            initFloatCache();
            // Runs after initPreferences so the background thread finds a repository to write to.
            resetBookmarkFetch();
            initTracker();
            initNoticeSupport();
            // Needs both the tracker from initTracker and the preference repository.
            sendAppLaunchEvent();
            AlvaLioLogin.init(this);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static CookieHttpClient getApiClient() {
        return getInstance().apiClient;
    }

    public static TokenHttpClient getSecondaryApiClient() {
        return getInstance().secondaryApiClient;
    }

    public static PreferenceRepository getPreferenceRepository() {
        return getInstance().preferenceRepository;
    }

    public static Typeface getTypeface() {
        return getInstance().robotoTypeface;
    }

    public static ToastPresenter getDataManager() {
        return getInstance().dataManager;
    }

    public static String getUserAgent() {
        return getInstance().userAgent;
    }

    public static String getShortVersionName() {
        return getInstance().shortVersionName;
    }

    public void clearSessionCookies() {
        CookieManager cookieManager;
        // Cookies are wiped only when NEO_SES is blank; a logged-in session keeps its WebView
        // cookies and only gets the version cookies written again.
        if (!isLoggedIn()) {
            // Below API 21 the legacy sync manager persists the removal; from 21 on,
            // removeAllCookies and flush do it instead.
            if (Build.VERSION.SDK_INT < 21) {
                cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        }
        // Runs in both branches and writes the app and server version cookies back for the root
        // URL.
        initCookies();
        CookieManager.getInstance().getCookie(WelsalioUrls.WELSALIO_ROOT_URL);
    }

    /**
     * Each stored session value is written for both the root and the account URL. Only the NEO_SES
     * value is marked secure, and only for an https URL: a secure cookie is not sent over http.
     */
    public void syncCookies(CookieManager cookieManager) {
        // The cast holds because getSessionCookies always builds a HashMap.
        HashMap<String, String> cookies = (HashMap<String, String>) getInstance().getSessionCookies();
        for (Map.Entry<String, String> kv : cookies.entrySet()) {
            // Each stored value is already a whole name=value cookie string, e.g. "NEO_SES=abc";
            // addCookiesToStore splits these same strings on '='.
            StringBuilder sb = new StringBuilder(kv.getValue());
            if (kv.getKey().equals("NEO_SES")) {
                sb.append("; secure");
            }
            cookieManager.setCookie(WelsalioUrls.WELSALIO_ROOT_URL, sb.toString());
            // The root URL always gets the string built above, while the account URL gets it only
            // when ACCOUNT_URL starts with https:, and the bare stored value otherwise.
            cookieManager.setCookie(WelsalioUrls.ACCOUNT_URL, WelsalioUrls.ACCOUNT_URL.startsWith("https:") ? sb.toString() : kv.getValue());
            // Changes are persisted after every entry, not once after the loop.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        }
    }

    /**
     * Copies the stored session into an Apache cookie store. Each value is split at its first '=',
     * so "NEO_SES=a=b" gives the name NEO_SES and the value a=b, and each cookie is added twice,
     * once for the root host and once for the account host.
     */
    public void addCookiesToStore(CookieStore store) {
        HashMap<String, String> cookies = (HashMap<String, String>) getInstance().getSessionCookies();
        for (Map.Entry<String, String> kv : cookies.entrySet()) {
            String[] parts = kv.getValue().split("=", 2);
            if (parts != null) {
                // A value with no '=', including the blank one clearSession stores, gives a single
                // part and is skipped.
                if (parts.length > 1) {
                    BasicClientCookie cookie = new BasicClientCookie(parts[0], parts[1]);
                    cookie.setDomain(WelsalioUrls.WELSALIO_HOST);
                    // The name comes from the value itself, not the preference key; the root-host
                    // copy of NEO_SES is always marked secure, the account-host copy only when
                    // ACCOUNT_URL is https.
                    if (parts[0].equals("NEO_SES")) {
                        cookie.setSecure(true);
                    }
                    store.addCookie(cookie);
                    // A fresh cookie is built for the second domain rather than changing the
                    // domain of the one already added to the store.
                    cookie = new BasicClientCookie(parts[0], parts[1]);
                    cookie.setDomain(WelsalioUrls.ACCOUNT_HOST);
                    if (parts[0].equals("NEO_SES") && WelsalioUrls.ACCOUNT_URL.startsWith("https:")) {
                        cookie.setSecure(true);
                    }
                    store.addCookie(cookie);
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes kept there are available to
        // the init steps.
        MultiDex.install(this);
    }

    public final void resetApiClient() {
        // Called from clearSession to drop the token held by the secondary client.
        getSecondaryApiClient().clearToken();
    }

    public void logOutSessions() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The Facebook logout runs only for a current, unexpired token; the ServiceKit session
        // store is cleared either way.
        if (token != null && !token.isExpired()) {
            LoginManager.getInstance().logOut();
        }
        ((SessionStore) ((ServiceKitCore) ServiceKit.getInstance()).getSessionManager()).clearAll();
    }

    public static String getApiEndpoint() {
        return getInstance().apiEndpoint;
    }

    public static GoogleAnalytics getGoogleAnalytics() {
        return GoogleAnalytics.getInstance(getInstance());
    }

    public static Tracker getTracker() {
        return getInstance().analyticsTracker;
    }

    public static RetryImageLoader getDataRequester() {
        return getInstance().dataRequester;
    }

    /**
     * Goes through getInstance(), so it works only once onCreate has assigned instance;
     * clearSession calls it first.
     */
    public void initServices() {
        HomeFragment.clearCachedPages(getInstance());
        BookmarkListFragment.resetSyncState(getInstance());
        AlvaLioLogin.deleteAll(getInstance());
    }

    public boolean isLoggedIn() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing NEO_SES and an empty one both count as logged out, since the default is "" and
        // clearSession stores "".
        if (sp.getString("NEO_SES", "").equals("")) {
            return false;
        }
        return true;
    }

    public static App getInstance() {
        if (instance != null) {
            return instance;
        }
        // Reached before onCreate assigns instance or after onTerminate clears it.
        throw new RuntimeException("Application is not attached.");
    }

    public Map<String, String> getSessionCookies() {
        HashMap<String, String> cookies = new HashMap<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Keys missing from preferences are left out of the map; after clearSession both keys are
        // present with empty values.
        if (sharedPref.contains("NEO_SES")) {
            cookies.put("NEO_SES", sharedPref.getString("NEO_SES", ""));
        }
        if (sharedPref.contains("NEO_CHK")) {
            cookies.put("NEO_CHK", sharedPref.getString("NEO_CHK", ""));
        }
        return cookies;
    }

    /**
     * Clears the bookmark fetch-from-scratch flag on a background thread so onCreate does not wait
     * for the preference write; a null repository skips the write.
     */
    public final void resetBookmarkFetch() {
        HashMap<String, Boolean> bookmarkFetchedOnce = new HashMap<>();
        new Thread() {
            @Override
            public void run() {
                PreferenceRepository repository = App.this.preferenceRepository;
                if (repository != null) {
                    repository.setBookmarkFetchFreshFromScratchDone(false);
                }
            }
        }.start();
    }

    public final void initAppStore() {
        this.appStore = new ClickThrottle(this);
    }

    public void initNetworkLibrary() {
        ServiceKit.initialize(this);
        // On a device facebook-core's FacebookInitProvider does this at start; clearSession needs it.
        FacebookSdk.sdkInitialize(this);
    }

    public final void initTracker() {
        // Tracker settings come from the R.xml.analytics resource; sendAppLaunchEvent and
        // sendAnalyticsEvent both send through this tracker.
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
    }

    public final void initApiClients() {
        // A temporary WebView is created only to read the platform's default user agent and is
        // destroyed at the end of the method.
        WebView webView = new WebView(this);
        // Gives e.g. the WebView default string followed by " SampleViewer-Android/3.2.1"; setting
        // http.agent makes it the default for plain HttpURLConnection requests as well.
        this.userAgent = webView.getSettings().getUserAgentString() + " SampleViewer-Android/" + this.shortVersionName;
        System.setProperty("http.agent", this.userAgent);
        this.apiClient = new CookieHttpClient();
        this.apiClient.setUserAgent(this.userAgent);
        // Both clients share one Gson that reads and writes dates as yyyy-MM-dd HH:mm:ss.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        this.apiClient.setGson(gson);
        this.secondaryApiClient = new TokenHttpClient();
        this.secondaryApiClient.setUserAgent(this.userAgent);
        this.secondaryApiClient.setGson(gson);
        webView.destroy();
    }

    public final void initFloatCache() {
        floatCache = new LruCache<>(1000);
    }

    public final void initDataManager() {
        this.dataManager = new ToastPresenter(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    public final void initRequestQueue() {
        File cacheDir = new File(getCacheDir(), "volley");
        // Responses are cached on disk in a volley folder under the app cache directory, capped at
        // 8388608 bytes (8 MiB).
        this.diskCache = new DiskBasedCache(cacheDir, 8388608);
        this.cacheStore = new BitmapLruCache();
        this.requestQueue = new RequestQueue(this.diskCache, new BasicNetwork(new HurlStack() {
            // Every connection carries the app's user agent and follows redirects
            @Override
            public HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection httpUrlConnection = super.createConnection(url);
                httpUrlConnection.setRequestProperty("User-Agent", App.getUserAgent());
                httpUrlConnection.setInstanceFollowRedirects(true);
                return httpUrlConnection;
            }
        }));
        // start launches the cache and network dispatcher threads; without it, queued requests
        // would never be processed.
        this.requestQueue.start();
        // Both loaders share this queue and its disk cache, but only dataRequester uses the
        // BitmapLruCache; each batches responses for 100 ms before delivering them.
        this.dataRequester = new RetryImageLoader(this.requestQueue, this.cacheStore);
        this.dataRequester.setBatchedResponseDelay(100);
        this.secondaryRequester = new ImageLoaderConfig(this.requestQueue, new NullImageCache());
        this.secondaryRequester.setBatchedResponseDelay(100);
    }

    public final void initCookies() {
        // The Apache store is used here only to build name=value strings for the two version
        // cookies on the root host.
        BasicCookieStore cookieStore = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie("X-Welsalio-App-Version", this.shortVersionName);
        cookie.setDomain(WelsalioUrls.WELSALIO_HOST);
        cookieStore.addCookie(cookie);
        cookie = new BasicClientCookie("X-Welsalio-Server-Version", "13.0.0");
        cookie.setDomain(WelsalioUrls.WELSALIO_HOST);
        cookieStore.addCookie(cookie);
        // createInstance must come before any CookieSyncManager.getInstance() call, such as the
        // sync at the end of this method and the ones in clearSessionCookies and syncCookies.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        // Expired cookies are dropped before the version cookies are added.
        CookieManager.getInstance().removeExpiredCookie();
        for (Cookie ck : cookieStore.getCookies()) {
            String cookieString = ck.getName() + "=" + ck.getValue();
            CookieManager.getInstance().setCookie(WelsalioUrls.WELSALIO_ROOT_URL, cookieString);
        }
        CookieSyncManager.getInstance().sync();
    }

    public final void initPreferences() {
        this.preferenceRepository = new PreferenceRepository(this);
        // 0 means no reset time is stored yet, so the first launch saves the current time and
        // later launches keep it.
        if (this.preferenceRepository.getMainCacheResetTime() == 0) {
            this.preferenceRepository.setMainCacheResetTime(System.currentTimeMillis());
        }
    }

    public final void initRenderScript() {
        this.renderScript = RenderScript.create(this);
    }

    public final void initStorage() {
        // Runs before initPreferences, so the repository is created only after the migration.
        PreferenceMigrator.migratePreferences(this);
    }

    public final void initCacheWithPreferences() {
        PreferenceMigrator.migrateVisitTable(this, this.preferenceRepository);
    }

    public final void sendAppLaunchEvent() {
        // The flag is persisted, so the initialize event is sent only on the first launch that
        // gets here, e.g. right after install or after app data is cleared.
        if (!this.preferenceRepository.isAppLaunched()) {
            this.analyticsTracker.send(GoogleAnalyticsData.GA_EVENT_APP_INITIALIZE);
            this.preferenceRepository.setAppLaunched(true);
        }
    }

    public static boolean isDebugMode() {
        // Always false, so onCreate always disables SwitchHolder.
        return false;
    }

    public static void startMainActivity(Activity activity, TabType tabType) {
        Intent intent;
        // A null tab opens MainActivity with its default intent; otherwise the intent selects the
        // given tab.
        if (tabType == null) {
            intent = MainActivity.createIntent(activity);
        } else {
            intent = MainActivity.createIntentForTab(activity, tabType);
        }
        activity.startActivity(intent);
    }

    public static void sendAnalyticsEvent(Map<String, String> map) {
        if (map != null) {
            // A map holding GA_SCREEN_NAME_KEY sets the tracker's screen name, which stays set for
            // later hits, and sends a screen view instead of the map; other maps are sent
            // unchanged, and null is ignored.
            if (map.containsKey("GA_SCREEN_NAME_KEY")) {
                getInstance().analyticsTracker.setScreenName(map.get("GA_SCREEN_NAME_KEY"));
                getInstance().analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
                return;
            }
            getInstance().analyticsTracker.send(map);
        }
    }
}
