/*
 * Process-wide notice settings, kept in static volatile fields that any code can read or replace
 * without an instance. setAppContext must run first: requireContext throws without a context, and
 * updatePref quietly skips. The country and language setters and lazy getters persist their value
 * through updatePref. When a stored value changes, updatePref clears all notices and stores the
 * current country, the current language and a new user hash. Other setters clamp a value or copy
 * it into AppConfig, AppInfoConfig or NoticeConfig fields.
 */
package line.notice;

import android.content.Context;

import util.StringUtils;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import app.board.AppConfig;
import app.board.model.BoardInfo;
import app.notice.NoticeConfig;
import notice.manager.NoticeManager;
import app.notice.info.AppInfoConfig;
import lan.notice.model.ChannelType;
import lan.notice.model.ServerEnv;
import lan.notice.model.UserInfo;
import app.alvalio.login.AlvaLioLogin;

/**
 * The configuration class of LineNotice
 */
public class LineNoticeConfig {


	/**
	 * Holds the application context taken from whatever setAppContext received; it is null until
	 * then.
	 */
	public static volatile Context appContext = null;
	 
	public static volatile ServerEnv region = ServerEnv.REAL;

	public static volatile ChannelType channel = ChannelType.LINE3RD;
	 
	public static volatile String appId = "";
 
	public static volatile String appName = "";

	public static volatile String language = "";

	public static volatile String country = "";

	public static volatile String store = "googleplay";
 
	public static volatile String serviceName = "";

	public static volatile String userHash = "";

	public static volatile boolean debugMode = false;
 
	public static volatile boolean enabled = true;

	/**
	 * Request timeout in milliseconds; 20000 is twenty seconds.
	 */
	public static volatile int timeoutMillis = 20000;

	/**
	 * Stays null until getAppLinkListener fills it with a logging default.
	 */
	public static volatile AppLinkListenerBase appLinkListener = null;

	public static volatile NoticeStatusListener noticeListener = null;

	/**
	 * Notice server URL set at start (App.initNoticeSupport); when not empty it is used in place
	 * of the host chosen from region and channel.
	 */
	public static volatile String serverUrl = "";

	/**
	 * Asset properties file read by NoticeConfigLoader; empty means none is read.
	 */
	public static volatile String propertiesFileName = "";

	/**
	 * Set for requests made in the background, the only ones NoticeApiClient retries.
	 */
	public static volatile boolean fromBackground = false;

	public static volatile String resourceDir = "line_notice_resources/";

	public static volatile boolean resourcesLoaded = false;

	public static volatile boolean refreshing = false;

	public static volatile int retryCount = 0;

	public static volatile boolean trackingEnabled = false;

	public static HashSet<Class<?>> excludedClasses = new HashSet<Class<?>>();
 
	public static HashSet<Class<?>> includedClasses = new HashSet<Class<?>>();

	public static volatile boolean proxyEnabled = false;

	/**
	 * Fills the contact (CS) form pages the board opens with the user's and device's data; App
	 * sets nothing, so it is on.
	 */
	public static volatile boolean useCsForm = true;

	public static volatile UserInfo errorHandler = null;

	/**
	 * It has no initializer, so it is false until setCacheEnabled runs, and clearPrefs returns
	 * early while it is false.
	 */
	public static volatile boolean cacheEnabled;

	public static final void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	/**
	 * A null argument is ignored and any earlier context is kept. Storing the application context
	 * avoids keeping a short-lived context passed in.
	 */
	public final static synchronized void setAppContext(Context ctx) {
		if (ctx == null)
			return;
		appContext = ctx.getApplicationContext();
	}

	/**
	 * Logs a warning and throws RuntimeException if setAppContext has not yet stored a context.
	 */
	public static final synchronized Context requireContext() {
		if (appContext == null) {
			LineNoticeLog.log.warn("LineNoticeConfig context is null");
			throw new RuntimeException("LineNoticeConfig context is null");
		}
		return appContext;
	}

	/**
	 * Set the Server Environment
	 * 
	 * @param real
	 */
	public static void setRegion(ServerEnv real) {
		region = real;
	}

	public static void setChannel(ChannelType channel2) {
		channel = channel2;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAppName(String name) {
		appName = name;
	 
	}

	public static void setStore(String value) {
		store = value;
	 
	}

	public static void setCountry(String country2) {
		country = country2;
		updatePref("pref_country", country2);
	}

	public static void clearPrefs() {
		if (!cacheEnabled)
			return;
		StringUtils.getStringPref("pref_lang", "");
		StringUtils.getStringPref("pref_country", "");
		StringUtils.getStringPref("pref_user_hash", "");
	}

	public static Map<String, String> getExtraHeaders() {
		return null;
	}

	/**
	 * Returns without writing if no context is set. Otherwise it reads the old value before
	 * writing the new one, so the two can be compared.
	 */
	public static void updatePref(String key, String value) {
		try {
			requireContext();
		} catch (Exception e) {
			return;
		}
		String old = StringUtils.getStringPref(key, "");
		clearPrefs();
		StringUtils.putStringPref(key, value);
		clearPrefs();
		// The reset runs only when an old value existed and differs from the new one ignoring
		// case. For example, stored "JP" followed by "jp" changes nothing, while "US" clears
		// notices and creates a new user hash.
		if (StringUtils.isNotEmpty(old)) {
			if (!old.equalsIgnoreCase(value)) {
				NoticeManager.clearAll();
				clearPrefs();
				// Every caller assigns the field before calling updatePref, so these writes
				// already hold the new country or language.
				StringUtils.putStringPref("pref_country", country);
				StringUtils.putStringPref("pref_lang", language);
				userHash = StringUtils.createUserHash();
				StringUtils.putStringPref("pref_user_hash", userHash);
				clearPrefs();
			}
		}
	}

	/**
	 * On the first empty read, it takes the default Locale's country and persists it; later calls
	 * return the field.
	 */
	public static String getCountry() {

		if (StringUtils.isNullOrEmpty(country)) {
			country = Locale.getDefault().getCountry();
			updatePref("pref_country", country);
		}
		return country;
	}

	public static void setLanguage(String l) {
		language = l;
		updatePref("pref_lang", l);
	}
 

	/**
	 * Uses the same lazy fallback as getCountry, but with a language tag.
	 */
	public static String getLanguage() {
		if (StringUtils.isNullOrEmpty(language)) {
			// A null locale is passed to getLanguageTag, which uses the device locale.
			language = AlvaLioLogin.getLanguageTag((Locale) null);
			updatePref("pref_lang", language);
		}
		return language;
	}

	/**
	 * Values below 1 are clamped to 1, so both 0 and -5 store 1.
	 */
	public static void setMinInterval(long minInt) {
		if (minInt < 1) {
			minInt = 1; 
		} 
		AppConfig.timeout = minInt;
	}

	/**
	 * Values below 1 become 1 and a debug line is logged.
	 */
	public static void setRefreshInterval(long seconds) {
		if (seconds < 1) {
			seconds = 1; 
			LineNoticeLog.log.debug("min interval 1");
		}

		AppInfoConfig.cacheSeconds = seconds;
	}

	public static void setNoticeClass(Class<?> activity) {
		AppConfig.activityClass = activity;
	}

	/**
	 * Unlike LineNotice.startAutoRefresh, this applies no lower bound, so zero or negative minutes
	 * are stored as given.
	 */
	public static void setDisplayInterval(long minutes) {
		NoticeConfig.intervalMinutes = minutes;
	}

	/**
	 * Null is ignored. The shared map is created on first use and keyed by category, so a later
	 * entry with the same category replaces the earlier one.
	 */
	public static void registerHeader(BoardInfo category) {
		if (category != null) {
			if (StringUtils.entryCache == null) {
				StringUtils.entryCache = new HashMap<String, BoardInfo>();
			}
			StringUtils.entryCache.put(category.category, category);
		}
	}

	/**
	 * Reaches the context's class loader through requireContext, so it throws when no context is
	 * set. It returns null when no resource has that name.
	 */
	public static InputStream openResource(String name) {
		Context ctx = requireContext();

		ClassLoader cl = ctx != null ? ctx.getClassLoader() : LineNoticeConfig.class.getClassLoader();
		return cl.getResourceAsStream(name);
	}

	/**
	 * Forwards app links to a replaceable inner listener and drops a link when that listener is
	 * null.
	 */
	public static class LinkListenerWrapper extends AppLinkListenerBase {
		public AppLinkListener listener = null;

		public LinkListenerWrapper(AppLinkListener listener) {
			this.listener = listener;
		}

		@Override
		public void onAppLink(String link) {
			// Reading the field once means a concurrent reassignment cannot null it between the
			// check and the call.
			AppLinkListener current = this.listener;
			if (current != null) {
				current.onAppLink(link);
			}
		}
	}

	/**
	 * When no listener is set, it installs a wrapper whose default only logs the link, so callers
	 * get a listener even if none was registered.
	 */
	public static final AppLinkListenerBase getAppLinkListener() {
		if (appLinkListener == null) {
			appLinkListener = new LinkListenerWrapper(new AppLinkListener() {
				@Override
				public void onAppLink(String url) {
					LineNoticeLog.log.debug("onReceiveAppLink of module default listener");
				}
			});
		}
		return appLinkListener;
	}

	public static void setMaxCount(int maxCount) {
		// Stored in NoticeConfig.displayType, which the notice screen applies as its requested
		// orientation (1 = portrait; -1 leaves it unchanged).
		NoticeConfig.displayType = maxCount;
	}
}
