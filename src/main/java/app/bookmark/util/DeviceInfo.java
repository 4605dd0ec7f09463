package app.bookmark.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import line.notice.LineNoticeConfig;
import line.notice.LineNoticeLog;
import app.net.Logger;
import util.StringUtils;

/**
 * Holds device, platform and app version values
 */
public class DeviceInfo {

	/**
	 * volatile makes a value written on one thread visible to other threads; two threads may both
	 * run a loader at the same time, and the later write wins.
	 */
	public static volatile String device = "";
	public static volatile String platformVersion = "";
	public static volatile String appVersion = "";
	public static volatile String platformName = "";
	public static final Logger log = LineNoticeLog.log;

	public static void loadPlatformVersion() {
		platformVersion = Build.VERSION.RELEASE;
		log.debug("setPlatfromVer : " + platformVersion);
	}

	public static String getAppVersion() {
		if (StringUtils.isNullOrEmpty(appVersion) || appVersion.equals("0.0.0.0")) {
			loadAppVersion();
		}
		return appVersion;
	}

	public static void setAppVersion(String value) {
		appVersion = value;
		log.debug("setAppVer : " + appVersion);
	}

	public static String getDevice() {
		if (StringUtils.isNullOrEmpty(device)) {
			loadDevice();
		}
		return device;
	}

	public static String getPlatformVersion() {
		if (StringUtils.isNullOrEmpty(platformVersion)) {
			loadPlatformVersion();
		}
		return platformVersion;
	}

	/**
	 * application version
	 */
	public static void loadAppVersion() {
		String ver = "";

		Context context;
		try {
			// Without a context no lookup is possible, so the fallback version is stored and the
			// method returns early.
			context = LineNoticeConfig.requireContext();
		} catch (Exception e) {
			setAppVersion("0.0.0.0");
			log.error("setAppVer", e);
			return;
		}

		// Both catch branches only keep the exception, so the fallback-and-log step after the try
		// runs once for either failure; the successful path returns before reaching it.
		Exception error;
		try {
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			setAppVersion(ver);
			return;
		} catch (PackageManager.NameNotFoundException e) {
			error = e;
		} catch (Exception e) {
			error = e;
		}

		setAppVersion("0.0.0.0");
		log.error("setAppVer", error);
	}

	/**
	 * device name
	 */
	public static void loadDevice() {
		device = Build.MODEL;
		log.debug("setDevice : " + device);
	}

}
