/*
 * Supplies localized UI strings for notices from XML files under the notice resource directory.
 * getString keeps one parsed map in static fields and reloads it whenever the configured language
 * or the stored locale tag differs from the values it was loaded for. getLanguagePath chooses the
 * file by trying the configured language, then the locale tag, then the default values folder,
 * using getPathFromLanguageCode to turn codes into folder names. Keys missing from the map fall
 * back to built-in English texts.
 */
package app.notice2;

import util.StringUtils;

import app.alvalio.login.AlvaLioLogin;
import line.notice.LineNoticeConfig;
import app.net.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Language strings
 */
public final class NoticeStrings {

	public static final Logger log = new Logger("LAN-NoticeLanguage");

	// XML parsing tags
	private static final String TAG_STRING = "string";

	// Language directory
	private final static String RESOURCE_DIR = "languages/";
	private final static String STRINGS_FILE = "strings.xml";

	/*
	 * Resources
	 */
	public static HashMap<String, String> languageMap;
	/**
	 * These record which settings languageMap was loaded for, and they are updated only after a
	 * load that throws nothing.
	 */
	public static String lastLocale = "";
	public static String lastLanguage = "";

	/**
	 * Returns the path to lastly updated language strings file
	 *
	 * @return String for language directory and file
	 */
	public static String getLanguagePath() {

		String filePath = getPathFromLanguageCode(LineNoticeConfig.getLanguage());
		if (StringUtils.isNotEmpty(filePath)) {
			return filePath;
		}

		// An empty appName is filled with the device language tag from AlvaLioLogin, and that tag
		// is then tried as a language code.
		if (StringUtils.isNullOrEmpty(LineNoticeConfig.appName)) {
			LineNoticeConfig.appName = AlvaLioLogin.getLanguageTag((Locale) null);
		}
		filePath = getPathFromLanguageCode(LineNoticeConfig.appName);
		if (StringUtils.isNotEmpty(filePath)) {
			return filePath;
		}

		// Unsupported codes end at the default values folder, the same file used for "en".
		return RESOURCE_DIR + "values/" + STRINGS_FILE;

	}

	/**
	 * Returns localized string for given key or default
	 *
	 * @param key String for message key
	 * @return String for localized message
	 */
	public static String getString(String key) {
		if (StringUtils.isNullOrEmpty(LineNoticeConfig.appName)) {
			LineNoticeConfig.appName = AlvaLioLogin.getLanguageTag((Locale) null);
		}
		String locale = LineNoticeConfig.appName;
		String language = LineNoticeConfig.getLanguage();
		// A reload happens on first use, after a load that produced no map, or when either setting
		// changes, e.g. switching language from "ja" to "ko". If loading throws, the old map stays
		// in use and the unchanged lastLanguage makes the next call try again.
		if (languageMap == null || !language.equals(lastLanguage) || !locale.equals(lastLocale)) {
			try {
				languageMap = loadStringMap(getLanguagePath());
				lastLanguage = language;
				lastLocale = locale;
			} catch (IOException e) {
				log.error("setDefaultMap IOException " + language, e);
			} catch (XmlPullParserException e) {
				log.error("setDefaultMap XmlPullParserException " + language, e);
			}

		}

		if (languageMap != null) {
			String temp = languageMap.get(key);
			if (temp != null) {
				return temp;
			}
		}

		// Fallbacks cover a fixed set of keys; an unknown key returns a single space rather than
		// null or an empty string.
		String res = " ";
		if (key.equals("ok") == true) {
			res = "OK";
		} else if (key.equals("close") == true) {
			res = "Close";
		} else if (key.equals("update")) {
			res = "Update";
		} else if (key.equals("terminate") == true) {
			res = "End";
		} else if (key.equals("do_not_show")) {
			res = "Don't show again";
		} else if (key.equals("go_link")) {
			res = "Check now";
		} else if (key.equals("later") == true) {
			res = "Later";
		} else if (key.equals("show_contents")) {
			res = "view";
		} else if (key.equals("board_title_notice")) {
			res = "Notices";
		} else if (key.equals("board_title_help")) {
			res = "Help";
		} else if (key.equals("board_title_terms_service")) {
			res = "Terms of Service";
		} else if (key.equals("board_title_legal_notice")) {
			res = "legal notices";
		}

		return res;
	}

	/**
	 * Reads string resources from file to hash map
	 *
	 * @param filePath path to XML resource file
	 * @return HashMap with key/value mapping of strings
	 */
	public static HashMap<String, String> loadStringMap(String filePath) throws IOException, XmlPullParserException {
		log.debug("getStringMapFromAsset " + filePath);

		// filePath is relative to LineNoticeConfig.resourceDir, e.g.
		// "languages/values-ko/strings.xml".
		String path = LineNoticeConfig.resourceDir + filePath;

		InputStream is = null;
		try {
			is = LineNoticeConfig.openResource(path);
		} catch (Exception e) {
			log.error("getNoticeResourceAsStream " + path, e);
		}

		// A missing resource returns null instead of throwing, so getString keeps no map and uses
		// its built-in texts.
		if (is == null) {
			log.debug("resource stream null");
			return null;
		}

		HashMap<String, String> result = new HashMap<String, String>();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "UTF-8");

		String currentTag = "";
		String keyStore = "";
		String valueStore = "";
		// Each end tag stores the pending pair and clears the state, so only text directly inside
		// a <string> element with a name attribute is kept; elements without a name are dropped.
		while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {

			if (xpp.getEventType() == XmlPullParser.START_TAG) {
				currentTag = xpp.getName();
				keyStore = xpp.getAttributeValue(null, "name");
			} else if (xpp.getEventType() == XmlPullParser.TEXT) {
				if (currentTag.equals(TAG_STRING)) {
					String temp = xpp.getText();
					if (temp != null && temp.length() > 0) {
						valueStore = temp;
					}
				}
			} else if (xpp.getEventType() == XmlPullParser.END_TAG) {
				if (keyStore != null && keyStore.length() > 0) {
					// The two characters backslash and n in the XML text become the platform line
					// separator, so "Line1\nLine2" turns into two lines.
					result.put(keyStore, valueStore.replace("\\n", System.getProperty("line.separator")));
				}
				keyStore = "";
				valueStore = "";
				currentTag = "";
			}

			xpp.next();

		}
		is.close();
		return result;
	}

	/**
	 * Returns the path to strings.xml
	 *
	 * @param language ISO language code
	 * @return String path to language xml file inside assets folder
	 */
	public static String getPathFromLanguageCode(String language) {
		log.debug("getPathFromLanguageCode " + language);

		String path = "";
		// "en" maps to the default values folder. zh-Hans and zh-Hant become the folder names
		// zh-rCN and zh-rTW, and "id" becomes "in". ko, ja, es, in, th, ar and de are used as
		// given, and any other code yields an empty path. "id" is matched case-sensitively, so
		// "ID" counts as unsupported.
		if (language.equalsIgnoreCase("en")) {
			path = RESOURCE_DIR + "values" + "/" + STRINGS_FILE;
			return path;
		} else if (language.equalsIgnoreCase("zh-Hans") == true) {
			language = "zh-rCN";
		} else if (language.equalsIgnoreCase("zh-Hant") == true) {
			language = "zh-rTW";
		} else if (language.equals("id")) {
			language = "in";
		} else if (!language.equalsIgnoreCase("ko") && !language.equalsIgnoreCase("ja")
				&& !language.equalsIgnoreCase("es") && !language.equalsIgnoreCase("in")
				&& !language.equalsIgnoreCase("th") && !language.equalsIgnoreCase("ar")
				&& !language.equalsIgnoreCase("de")) {
			// unsupported language
			language = "";
		}

		// For example, "zh-Hant" gives "languages/values-zh-rTW/strings.xml".
		if (StringUtils.isNotEmpty(language)) {
			path = RESOURCE_DIR + "values-" + language + "/" + STRINGS_FILE;
		}

		return path;
	}

}
