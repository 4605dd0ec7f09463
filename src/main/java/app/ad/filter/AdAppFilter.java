package app.ad.filter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.model.item.ItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks the apps that ads advertise against the apps installed on the device. Answers are kept
 * per package until the next prepare().
 */
public class AdAppFilter {

    /**
     * Keyed by package name and holds both answers, so each package is looked up at most once
     * until prepare() clears it. The methods here touch it only while holding the class lock.
     */
    public static final Map<String, Boolean> installedCache = new HashMap<String, Boolean>();

    /**
     * Forgets earlier answers, so a parse sees apps installed or removed since the last one.
     */
    public static synchronized void prepare() {
        installedCache.clear();
    }

    public static synchronized boolean isInstalled(Context context, String packageName) {
        Boolean installed = installedCache.get(packageName);
        if (installed == null) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the next line means it is installed. Flags 0 asks for no extra details.
                context.getPackageManager().getPackageInfo(packageName, 0);
                installed = Boolean.TRUE;
            } catch (PackageManager.NameNotFoundException e) {
                installed = Boolean.FALSE;
            }
            installedCache.put(packageName, installed);
        }
        return installed.booleanValue();
    }

    /**
     * Returns the package names of the list that are installed, in list order.
     */
    public static List<String> filterInstalledApps(Context context, List<String> packageNames) {
        List<String> installed = new ArrayList<String>();
        for (String packageName : packageNames) {
            // Null or empty names are skipped without a lookup and never end up in the result.
            if (!TextUtils.isEmpty(packageName) && isInstalled(context, packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    /**
     * Drops the ads for apps that are already installed; ads that advertise no app are kept.
     */
    public static List<ItemInfo> filterAds(Context context, List<ItemInfo> ads) {
        List<ItemInfo> result = new ArrayList<ItemInfo>();
        for (ItemInfo ad : ads) {
            // An empty code short-circuits, so no lookup is made for it.
            if (TextUtils.isEmpty(ad.code) || !isInstalled(context, ad.code)) {
                result.add(ad);
            }
        }
        return result;
    }
}
