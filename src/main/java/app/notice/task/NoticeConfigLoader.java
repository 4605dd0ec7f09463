/*
 * loadProperties does nothing unless LineNoticeConfig.propertiesFileName is set. It then loads
 * that asset and keeps it in the static properties field even when empty. Next it copies appId,
 * phase, market and the polling and cache intervals into LineNoticeConfig. It then builds one
 * BoardInfo per category from board.category.<name>.* keys and registers each, and finally sets
 * the refresh interval. Numbers go through parseLong or parseInt, so a malformed value throws out
 * of the method after the settings before it were already applied.
 */
package app.notice.task;

import android.content.Context;

import line.notice.LineNoticeConfig;
import app.board.model.BoardInfo;
import lan.notice.model.ServerEnv;
import app.net.Logger;
import util.StringUtils;

import java.util.Locale;
import java.util.Properties;

/**
 * Reads the assets properties file into LineNoticeConfig and per-category board headers.
 */
public class NoticeConfigLoader {

    public static final Logger log = new Logger("LineNoticeConfigManager");
    public static final String[] categories = {"notice", "help", "terms"};

    public static Properties properties;

    public static void loadProperties() {
        final String propertiesFileName = LineNoticeConfig.propertiesFileName;

        if (StringUtils.isNullOrEmpty(propertiesFileName)) {
            log.debug("propertiesFileName empty!!");
            return;
        }

        Properties properties = new Properties();
        final String fileName = StringUtils.isNullOrEmpty(propertiesFileName) ? "line.notice.properties" : propertiesFileName;
        try {
            // A load failure is swallowed and leaves the set empty, which the isEmpty check below
            // turns into an early return.
            properties.load(LineNoticeConfig.requireContext().getAssets().open(fileName));
        } catch (Exception e) {
        }

        NoticeConfigLoader.properties = properties;

        if (properties.isEmpty()) {
            log.debug("properties is empty!!");
            return;
        }

        String appId = properties.getProperty("appId");
        if (StringUtils.isNotEmpty(appId)) {
            LineNoticeConfig.appId = appId;
        }

        String phase = properties.getProperty("phase");
        if (StringUtils.isNotEmpty(phase)) {
            // Example: phase=beta is upper-cased with the default locale and parsed as BETA.
            ServerEnv serverEnv = ServerEnv.parse(phase.toUpperCase(Locale.getDefault()));
            LineNoticeConfig.region = serverEnv;
        }

        String marketCode = properties.getProperty("market");
        if (StringUtils.isNotEmpty(marketCode)) {
            LineNoticeConfig.store = marketCode;
        }

        String displayInterval = properties.getProperty("notification.polling");
        // Missing keys fall back to defaults: 10 here, and 60 for board.newCount.cache and
        // appinfo.cache.
        LineNoticeConfig.setDisplayInterval(StringUtils.isNotEmpty(displayInterval) ? Long.parseLong(displayInterval) : 10);

        String minInterval = properties.getProperty("board.newCount.cache");
        LineNoticeConfig.setMinInterval(StringUtils.isNotEmpty(minInterval) ? Long.parseLong(minInterval) : 60);

        Context context = LineNoticeConfig.requireContext();

        // Example: for category help the keys read are board.category.help.listSize, .includeBody,
        // .newMarkTerm, .title and .background; absent keys leave BoardInfo's own defaults.
        for (String category : categories) {
            String keyListSize = String.format("board.category.%s.listSize", category);
            String keyIncludeBody = String.format("board.category.%s.includeBody", category);
            String keyNewMarkTerm = String.format("board.category.%s.newMarkTerm", category);
            String keyTitle = String.format("board.category.%s.title", category);
            String keyBackground = String.format("board.category.%s.background", category);

            BoardInfo info = new BoardInfo();
            info.category = category;

            if (StringUtils.isNotEmpty(properties.getProperty(keyListSize))) {
                info.listSize = Long.parseLong(properties.getProperty(keyListSize));
            }
            if (StringUtils.isNotEmpty(properties.getProperty(keyIncludeBody))) {
                // Boolean.parseBoolean treats anything but a case-insensitive "true" as false
                // rather than throwing.
                info.includeBody = Boolean.parseBoolean(properties.getProperty(keyIncludeBody));
            }
            if (StringUtils.isNotEmpty(properties.getProperty(keyNewMarkTerm))) {
                info.newMarkTerm = Integer.parseInt(properties.getProperty(keyNewMarkTerm));
            }
            if (StringUtils.isNotEmpty(properties.getProperty(keyTitle))) {
                info.headerTitle = properties.getProperty(keyTitle);
            }
            if (StringUtils.isNotEmpty(properties.getProperty(keyBackground))) {
                // The value is a drawable resource name looked up in the app's own package; an
                // unknown name makes getIdentifier return 0.
                info.headerResId = context.getResources().getIdentifier(properties.getProperty(keyBackground), "drawable", context.getPackageName());
            }

            // A header is registered for every category, even one with no keys set.
            LineNoticeConfig.registerHeader(info);
        }

        String refreshInterval = properties.getProperty("appinfo.cache");
        LineNoticeConfig.setRefreshInterval(StringUtils.isNotEmpty(refreshInterval) ? Long.parseLong(refreshInterval) : 60);
    }
}
