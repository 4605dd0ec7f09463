/*
 * Runs in the background after a successful load and turns the response into the client's ad list.
 * Unsupported ad types and empty or malformed JSON end in an AdErrorTask. Otherwise it stores the
 * response config, reports installed apps named by the ads' codes when an install-check URL is
 * present, and then filters the ads. An all-filtered result posts AdNoAdTask; any other result
 * resets the client's iterator and posts AdReadyTask, always to the main thread and only when a
 * listener is set.
 */
package app.ad.task;

import android.content.Context;
import android.text.TextUtils;

import e.a.a.a.a.ads.request.AdResponse;
import app.ad.client.shared.model.ResultInfo;
import app.ad.client.shared.model.TextHolder;
import app.ad.client.shared.util.ThreadPoolManager;
import e.a.a.a.a.cache.list.ListSaveTask;
import app.ad.filter.AdAppFilter;
import app.model.item.ItemInfo;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParseTask implements Runnable {

    public final AdResponse response;
    public final AdClientBase.AdClientOwner owner;

    @Override
    public void run() {
        // AD TYPEが非対応の場合はリスナーに失敗を通知する
        String adType = response.adType;
        boolean supported = false;
        // Null or empty types stay unsupported, and matching is case-sensitive, so "Native_infeed"
        // is rejected.
        if (!TextUtils.isEmpty(adType)) {
            for (String supportedType : AdClientBase.supportedAdTypes) {
                if (adType.equals(supportedType)) {
                    supported = true;
                    break;
                }
            }
        }
        if (!supported) {
            String msg = "YJNativeAdClient does not support this AdType : " + (adType != null ? adType : "null");
            StringUtils.logError(msg);
            ResultInfo error = new ResultInfo(-1, msg);
            AdClientBase adClient = owner.client;
            if (adClient.listener != null) {
                StringUtils.runOnMainThread(new AdErrorTask(adClient, error));
            }
            return;
        }

        // JSONの解析
        List<ItemInfo> ads;
        AdResponse response = this.response;
        ads = new ArrayList<ItemInfo>();
        final String json = response.ads;
        if (TextUtils.isEmpty(json)) {
            StringUtils.logError("AD JSON is null");
            // Setting null sends the empty-input case into the shared parse-failure report below.
            ads = null;
        } else {
            try {
                JSONArray obj = new JSONArray(json);
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jsonObject = obj.getJSONObject(i);
                    ads.add(StringUtils.parseNativeAd(jsonObject));
                }
            } catch (JSONException e) {
                StringUtils.logError("Failed to parse JSON");
                StringUtils.logError(e.toString());
                // One malformed element discards the whole list, including ads already parsed.
                ads = null;
            }
        }
        if (ads == null) {
            StringUtils.logError("Failed to parse AD JSON");
            ResultInfo error = new ResultInfo(-1, "Failed to parse AD JSON");
            AdClientBase adClient = owner.client;
            if (adClient.listener != null) {
                StringUtils.runOnMainThread(new AdErrorTask(adClient, error));
            }
            return;
        }


        AdClientBase adClient = owner.client;
        final String adUnitId = response.adType;
        TextHolder textHolder = response.config;
        // This overwrites the static config for every client and passes null text when the
        // response carries no config.
        AdClientBase.setConfig(textHolder != null ? textHolder.text : null);

        AdAppFilter.prepare();

        // URLがある場合、インストール済みアプリのコードを送信する
        if (!TextUtils.isEmpty(response.installCheckUrl)) {
            // Collects the non-empty codes of all parsed ads, before any filtering.
            ArrayList<String> imps = new ArrayList<String>();
            for (ItemInfo ad : ads) {
                if (!TextUtils.isEmpty(ad.code)) {
                    imps.add(ad.code);
                }
            }
            List<String> urls = AdAppFilter.filterInstalledApps(owner.client.context, imps);
            // Sends only when at least one app comes back. On the main thread this becomes a
            // ListSaveTask with the same pool-then-background fallback as impressions; otherwise
            // it is sent in place.
            if (urls.size() > 0) {
                Context context = owner.client.context;
                if (StringUtils.isMainThread(context)) {
                    ListSaveTask listSaveTask = new ListSaveTask(context, response.installCheckUrl, urls);
                    if (ThreadPoolManager.isExecutorRunning()) {
                        try {
                            ThreadPoolManager.submit(listSaveTask);
                        } catch (RejectedExecutionException e) {
                            StringUtils.runInBackground(listSaveTask);
                        }
                    } else {
                        StringUtils.runInBackground(listSaveTask);
                    }
                } else {
                    StringUtils.sendInstallCheckBeacon(context, response.installCheckUrl, urls);
                }
            } else {
                StringUtils.logDebug("All apps are not installed");
            }
        }

        // The filtered list replaces the client's list even when it is empty, and nextAd draws
        // from it.
        adClient.ads = AdAppFilter.filterAds(owner.client.context, ads);
        // Separates filtering everything out, which lets AdNoAdTask retry, from an empty array.
        // With "[]" both sizes are 0, so AdReadyTask runs with an empty iterator and reports
        // failure with a null error.
        if (owner.client.ads.size() == 0 && ads.size() > 0) {
            if (adClient.listener != null) {
                StringUtils.runOnMainThread(new AdNoAdTask(adClient));
            }
            return;
        }

        // フィルタ後のリストのイテレータを設定する
        owner.client.adIterator = owner.client.ads.iterator();

        AdClientBase adClientBase = owner.client;
        if (adClientBase.listener != null) {
            StringUtils.runOnMainThread(new AdReadyTask(adClientBase));
        }
    }

    /**
     * run dereferences both arguments without checks.
     */
    public AdParseTask(AdClientBase.AdClientOwner owner, AdResponse response) {
        this.owner = owner;
        this.response = response;
    }
}
