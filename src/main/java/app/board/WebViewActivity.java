/*
 * Shows a notice, help or terms board page in a WebView and decides where the links it opens go.
 * onCreate builds the layout through BoardLayout, picks a host from the category extra and the
 * region and channel settings, adds device and locale query parameters, and loads the URL.
 * CustomWebViewClient logs page events, shows the reload view on errors, fills hidden form values
 * on CS pages, and sends each link to the WebView, an external app, the notice listener or a
 * cookie-setting load. The lifecycle methods start, stop and clean cookie syncing through the
 * shared StringUtils cookie objects, and onActivityResult hands file-chooser results back to the
 * page.
 */
package app.board;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import line.notice.LineNoticeConfig;
import line.notice.LineNoticeLog;
import lan.notice.model.ChannelType;
import lan.notice.model.ServerEnv;
import lan.notice.model.UrlPair;
import lan.notice.model.UserInfo;
import app.bookmark.util.CookieUtil;
import app.bookmark.util.DeviceInfo;
import app.bookmark.util.InquiryWebUtil;
import app.bookmark.util.InquiryWebUtil.NetworkType;
import app.bookmark.util.LanLinkUtil;
import app.bookmark.util.BookmarkUtils;
import app.notice.task.HashUtils;
import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Launching intents must carry extras with a category string; openType, documentId, contentId and
 * timestamp are optional and default to 0 or null.
 */
public class WebViewActivity extends Activity {

    /**
     * Holds the page state for this activity: web view, top container, reload view, file callbacks
     * and board info. It is created in onCreate, and onDestroy clears its view fields.
     */
    public BoardLayout webHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Without a helper there is no pending file callback to complete, so the result is
        // dropped.
        if (webHelper == null) return;

        /*
         * file 업로드 구현은 여기서 한다.
         */
        if (requestCode == 1) {
            // Request code 1 serves the single-file callback. A cancelled pick, a failed pick or a
            // missing result intent is reported as null so the page's chooser is released. The
            // callback is then cleared so each pick answers it once.
            if (webHelper.fileCallback != null) {
                Uri result = (resultIntent != null && resultCode == RESULT_OK) ? resultIntent.getData() : null;
                webHelper.fileCallback.onReceiveValue(result);
                webHelper.fileCallback = null;
            }
        } else if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webHelper.fileCallbackArray != null) {
            // Request code 100 serves the multi-file callback on Lollipop and later. The platform
            // parser turns the result code and intent into the Uri array the page expects, or null
            // when nothing was picked.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent);
            webHelper.fileCallbackArray.onReceiveValue(results);
        }
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;

        /*
         * 웹뷰에서 뒤로 갈 수 있으면 먼저 웹뷰에서 뒤로 간다.
         */
        if (webHelper.webView.canGoBack()) {
            // Web history is used first. The reload view is hidden so an error banner from the
            // current page does not stay over the previous one. Only when there is no history does
            // the default back handling close the activity.
            webHelper.reloadView.setVisibility(View.GONE);
            webHelper.webView.goBack();
            consumed = true;
        }
        if (consumed) return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The helper must exist before any layout work, since every later step reads and writes
        // its fields.
        webHelper = new BoardLayout(this);

        // Board info comes from the category extra. Its list size, new-mark term and pcView flag
        // shape the URL built below.
        webHelper.info = StringUtils.getEntry(webHelper.activity.getIntent().getExtras().getString("category"));

        if (webHelper != null) {
            // Link routing, error display and CS form filling all live in this client, which is
            // set on the helper ahead of web view creation.
            webHelper.webViewClient = new CustomWebViewClient();
        }

        // The container is vertical, and attachLayout creates the top bar before createWebView
        // runs, so the bar sits above the page.
        webHelper.topContainer = new LinearLayout(webHelper.activity);
        webHelper.topContainer.setOrientation(LinearLayout.VERTICAL);
        attachLayout(webHelper.topContainer);

        if (webHelper != null) {
            webHelper.createWebView(webHelper.topContainer);
        }

        if (webHelper != null) {
            BoardLayout helper = webHelper;

            // Only the values 0 and 1 are applied. The default -1, and any other value, leave the
            // orientation to the system.
            int orientation = AppConfig.requestedOrientation;
            if (orientation == 0 || orientation == 1) {
                helper.activity.setRequestedOrientation(orientation);
            }

            // The extras drive the URL. openType selects the query shape, category selects the
            // page type, and documentId, contentId and timestamp identify what to open. Missing
            // int and long extras read as 0.
            Bundle extras = helper.activity.getIntent().getExtras();
            int openType = extras.getInt("openType", 0);
            String category = extras.getString("category");
            String documentId = extras.getString("documentId");
            long timestamp = extras.getLong("timestamp", 0L);
            String contentId = extras.getString("contentId");

            if (helper.info == null) {
                helper.info = StringUtils.getEntry(category);
            }

            // CookieSyncManager.createInstance has to run before the sync manager is used by
            // onPause, onResume and the lanuserinfo cookie path. A failure is only logged, so the
            // page still loads.
            try {
                CookieSyncManager.createInstance(helper.activity);
            } catch (Exception e) {
                LineNoticeLog.log.error("createCookieSyncManager createInstance", e);
            }

            // If the container is missing, it is rebuilt here in the same order: top bar first,
            // then web view.
            if (helper.topContainer == null) {
                helper.topContainer = new LinearLayout(helper.activity);
                helper.topContainer.setOrientation(LinearLayout.VERTICAL);
                helper.createTopBar(helper.topContainer);
                helper.createWebView(helper.topContainer);
            }
            helper.activity.setContentView(helper.topContainer);

            String baseUrl;
            // Help pages use the help base URL with a pc or sp path suffix, chosen by the board
            // info's pcView flag.
            if (category.equals("help")) {
                StringBuilder builder = new StringBuilder();
                builder.append(StringUtils.getHelpUrl());
                if (helper.info.pcView) {
                    builder.append(String.format("/%s/android/pc", LineNoticeConfig.appId));
                } else {
                    builder.append(String.format("/%s/android/sp", LineNoticeConfig.appId));
                }
                baseUrl = builder.toString();
            } else if (category.equals("terms")) {
                // Terms hosts are chosen by region ordinal. Ordinals 0, 1, and 3 or higher each
                // have a pair of hosts picked by channel type, and ordinal 2 has a single host.
                ServerEnv serverEnv = LineNoticeConfig.region;
                int ordinal = serverEnv.ordinal();
                String envHost;
                if (ordinal == 0) {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "terms.service-alpha.example" : "terms2.service-alpha.example";
                } else if (ordinal == 1) {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "terms.service-beta.example" : "terms2.service-beta.example";
                } else if (ordinal == 2) {
                    envHost = "sdbx-terms3rd.service-apps.example";
                } else {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "terms.service.example" : "terms2.service.example";
                }
                // When trackingEnabled is set it overrides the region host. Ordinal 3 takes one
                // partner host and every other ordinal takes the beta-named one, so region ordinal
                // 0 with tracking on still yields the beta-named partner host.
                String host = LineNoticeConfig.trackingEnabled
                        ? (serverEnv.ordinal() != 3 ? "terms2-cn-beta.partner.example" : "terms2-cn.partner.example")
                        : envHost;
                // The terms path carries the app id and documentId; for example, app id A and
                // document 12 give /A/android/12/sp.
                baseUrl = "https://" + host + String.format("/%s/android/%s/sp", LineNoticeConfig.appId, documentId);
            } else {
                // Every other category is treated as a notice document, using the same region,
                // channel and tracking rules but the notice host set.
                ServerEnv serverEnv = LineNoticeConfig.region;
                int ordinal = serverEnv.ordinal();
                String envHost;
                if (ordinal == 0) {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "notice.service-alpha.example" : "notice2.service-alpha.example";
                } else if (ordinal == 1) {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "notice.service-beta.example" : "notice2.service-beta.example";
                } else if (ordinal == 2) {
                    envHost = "sdbx-lan3rd.service-apps.example";
                } else {
                    envHost = LineNoticeConfig.channel == ChannelType.LINE ? "notice.service.example" : "notice2.service.example";
                }
                String host = LineNoticeConfig.trackingEnabled
                        ? (serverEnv.ordinal() != 3 ? "notice2-cn-beta.partner.example" : "notice2-cn.partner.example")
                        : envHost;
                // The category itself ends the path; for example, category notice with app id A
                // gives /A/android/document/notice.
                baseUrl = "https://" + host + String.format("/%s/android/document/%s", LineNoticeConfig.appId, category);
            }

            // The query always starts with lang, country, platformVer, appVer, device and
            // userHash, each pair built by createParam and joined by &. Debug mode adds
            // isNewly=true.
            StringBuilder query = new StringBuilder("?");
            query.append(helper.createParam("lang", LineNoticeConfig.getLanguage()));
            query.append("&");
            query.append(helper.createParam("country", LineNoticeConfig.getCountry()));
            query.append("&");
            query.append(helper.createParam("platformVer", BookmarkUtils.truncateVersion(DeviceInfo.getPlatformVersion(), 3)));
            query.append("&");
            query.append(helper.createParam("appVer", BookmarkUtils.truncateVersion(DeviceInfo.getAppVersion(), 3)));
            query.append("&");
            query.append(helper.createParam("device", DeviceInfo.getDevice()));
            query.append("&");
            query.append(helper.createParam("userHash", StringUtils.getUserHash()));
            if (LineNoticeConfig.debugMode) {
                query.append("&");
                query.append(helper.createParam("isNewly", "true"));
            }

            // openType 0 is the list view. It sends size and newTerm from the board info, plus a
            // timestamp only when it is non-zero; with timestamp 0 the query ends at newTerm. Any
            // other openType opens a single item: help sends documentId under the contentId name,
            // others send contentId when it is non-empty (with an optional timestamp), and
            // otherwise documentId.
            if (openType == 0) {
                query.append("&");
                query.append(helper.createParam("size", "" + helper.info.listSize));
                query.append("&");
                query.append(helper.createParam("newTerm", "" + helper.info.newMarkTerm));
                if (timestamp != 0L) {
                    query.append("&");
                    query.append(helper.createParam("timestamp", "" + timestamp));
                }
            } else if (category.equals("help")) {
                query.append("&");
                query.append(helper.createParam("contentId", "" + documentId));
            } else if (contentId != null && contentId.length() > 0) {
                query.append("&");
                query.append(helper.createParam("contentId", contentId));
                if (timestamp != 0L) {
                    query.append("&");
                    query.append(helper.createParam("timestamp", "" + timestamp));
                }
            } else {
                query.append("&");
                query.append(helper.createParam("documentId", "" + documentId));
            }

            // The board request state for this category is reset before the page loads.
            StringUtils.resetBoardRequest(category);

            String url = baseUrl + query.toString();
            helper.webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webHelper != null) {

            // The fields are cleared after platform teardown, so the helper no longer references
            // the destroyed activity's view tree.
            webHelper.webView = null;
            webHelper.topContainer = null;
            webHelper.logger.debug("onDestroy");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webHelper != null) {
            // Cookie syncing pauses while the activity is in the background and restarts in
            // onResume. A null manager is skipped.
            CookieSyncManager syncManager = StringUtils.getCookieSyncManager();
            if (syncManager != null) {
                syncManager.stopSync();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webHelper != null) {
            CookieSyncManager syncManager = StringUtils.getCookieSyncManager();
            if (syncManager != null) {
                syncManager.startSync();
            }
            // WebView timers are process-wide, so resuming them here restarts JavaScript timers
            // for every web view in the process.
            webHelper.webView.resumeTimers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (webHelper != null) {
            // Expired cookies are purged and the shared manager reference is dropped. The
            // lanuserinfo path fetches it again with getInstance and turns cookie acceptance back
            // on the next time a cookie is needed.
            CookieManager cookieManager = StringUtils.cookieManager;
            if (cookieManager != null) {
                cookieManager.removeExpiredCookie();
            }
            StringUtils.cookieManager = null;
        }
    }

    /**
     * Adds the top bar to the container. onCreate calls this before the web view is created, so
     * the bar comes first.
     */
    public void attachLayout(LinearLayout topContainer) {

        if (webHelper != null) {
            webHelper.createTopBar(topContainer);
        }
    }

    /**
     * Page callbacks for the board web view. Each callback reads the activity's helper at call
     * time, and most of them skip their work when it is null.
     */
    public class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            BoardLayout helper = webHelper;
            if (helper != null) {
                helper.logger.debug("onPageFinished : " + url);
                helper.logger.debug("try to applyCS20Form " + url);

                /*
                 * CS 2.0 폼 페이지이면 웹뷰 로딩 후 폼데이터 삽입
                 */
                if (LineNoticeConfig.useCsForm) {
                    boolean isCsPage;
                    // A page counts as a CS form page when its URL matches either InquiryWebUtil
                    // pattern, or when its scheme and authority equal those of either contact URI.
                    // Because && binds tighter than ||, each scheme check pairs with its own
                    // authority check.
                    if (!InquiryWebUtil.urlPattern.matcher(url).matches() && !InquiryWebUtil.betaUrlPattern.matcher(url).matches()) {
                        Uri uri = Uri.parse(url);
                        isCsPage = InquiryWebUtil.betaContactUri.getScheme().equals(uri.getScheme())
                                && InquiryWebUtil.betaContactUri.getAuthority().equals(uri.getAuthority())
                                || InquiryWebUtil.contactUri.getScheme().equals(uri.getScheme())
                                && InquiryWebUtil.contactUri.getAuthority().equals(uri.getAuthority());
                    } else {
                        isCsPage = true;
                    }

                    if (isCsPage) {
                        // Missing form data becomes a record of empty strings, so every field
                        // below falls back to its default rather than failing on null.
                        UserInfo formData = LineNoticeConfig.errorHandler;
                        if (formData == null) {
                            formData = new UserInfo("", "", "", "", "");
                        }
                        helper.logger.debug("applyCS20Form csFormData " + formData);
                        String userId = formData.mid;
                        String phone = formData.phoneNumber;
                        String mail = formData.email;
                        String userData = formData.userHash;
                        String deviceId = formData.udid;

                        if (view != null) {
                            // An empty user id takes the configured service name, or unknown when
                            // that is also empty. Empty user data takes the configured user hash,
                            // then the empty string.
                            String defaultUserId = LineNoticeConfig.serviceName;
                            if (TextUtils.isEmpty(defaultUserId)) {
                                defaultUserId = "unknown";
                            }
                            if (TextUtils.isEmpty(userId)) {
                                userId = defaultUserId;
                            }
                            if (TextUtils.isEmpty(userData)) {
                                userData = LineNoticeConfig.userHash;
                            }
                            Context context = view.getContext();
                            if (TextUtils.isEmpty(userData)) {
                                userData = "";
                            }
                            String osVersion = Build.VERSION.RELEASE;
                            String model = Build.MODEL;

                            // 기기 ID 가 없으면 ANDROID_ID 의 MD5 hex 값을 쓴다.
                            if (TextUtils.isEmpty(deviceId)) {
                                // When no device id was supplied, ANDROID_ID is required; an empty
                                // value aborts the page-finished handling with an exception.
                                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                if (!StringUtils.isNotEmpty(androidId)) {
                                    throw new RuntimeException("device id is null...!!!");
                                }
                                byte[] bytes = androidId.getBytes();
                                if (bytes == null) {
                                    throw new NullPointerException("str is null");
                                }
                                try {
                                    // Each digest byte becomes two hex characters, high nibble
                                    // first. For example, byte 0xA7 is 167: 167 >>> 4 gives index
                                    // 10 and 167 & 0xf gives index 7 into HEX_DIGITS. A 16-byte
                                    // MD5 digest therefore yields 32 characters.
                                    byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
                                    if (digest != null && digest.length != 0) {
                                        char[] hex = new char[digest.length * 2];
                                        for (int index = 0; index < digest.length; index++) {
                                            int value = digest[index] & 0xff;
                                            int position = index * 2;
                                            char[] digits = HashUtils.HEX_DIGITS;
                                            hex[position] = digits[value >>> 4];
                                            hex[position + 1] = digits[value & 0xf];
                                        }
                                        deviceId = new String(hex);
                                    } else {
                                        // An empty digest or a missing MD5 algorithm leaves the
                                        // device id empty instead of failing.
                                        deviceId = "";
                                    }
                                } catch (NoSuchAlgorithmException e) {
                                    deviceId = "";
                                }
                            }

                            String versionName = "";
                            try {
                                // An unknown package leaves the version name empty.
                                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            int simState = telephonyManager.getSimState();
                            String ipAddress = null;
                            String carrier;
                            // The carrier is read only when the SIM is ready. A mobile or WiMAX
                            // connection whose extra info equals the fixed value gets a fixed
                            // carrier label; otherwise the SIM operator name is used.
                            if (simState == TelephonyManager.SIM_STATE_READY) {
                                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                        .getActiveNetworkInfo();
                                if (activeNetworkInfo != null
                                        && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                                        || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                                        && "line.me".equals(activeNetworkInfo.getExtraInfo())) {
                                    carrier = "LINE Mobile";
                                } else {
                                    carrier = telephonyManager.getSimOperatorName();
                                }
                            } else {
                                carrier = null;
                            }
                            // No SIM, or an empty operator name, becomes UNKNOWN. The name is
                            // Base64 encoded without wrapping, and the Base64 alphabet has no
                            // tabs, so it stays a single field.
                            String carrierName = TextUtils.isEmpty(carrier) ? "UNKNOWN" : carrier;
                            String encodedCarrier;
                            try {
                                encodedCarrier = Base64.encodeToString(carrierName.getBytes("UTF-8"), Base64.NO_WRAP);
                            } catch (UnsupportedEncodingException e) {
                                // Every Java platform must support UTF-8, so this branch is not
                                // expected to run.
                                throw new RuntimeException(e);
                            }

                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo wifiInfo;
                            // The network type is WIFI when the active network is Wi-Fi, CELLULAR
                            // for mobile or WiMAX, and UNKNOWN otherwise, including when there is
                            // no active network.
                            boolean isWifi = connectivityManager != null
                                    && (wifiInfo = connectivityManager.getActiveNetworkInfo()) != null
                                    && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI;
                            NetworkType networkType;
                            if (isWifi) {
                                networkType = NetworkType.WIFI;
                            } else {
                                ConnectivityManager mobileManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo mobileInfo;
                                boolean isCellular = mobileManager != null
                                        && (mobileInfo = mobileManager.getActiveNetworkInfo()) != null
                                        && (mobileInfo.getType() == ConnectivityManager.TYPE_MOBILE
                                        || mobileInfo.getType() == ConnectivityManager.TYPE_WIMAX);
                                networkType = isCellular ? NetworkType.CELLULAR : NetworkType.UNKNOWN;
                            }

                            // loopback, link-local 이 아닌 첫 번째 주소를 쓴다.
                            try {
                                // Interfaces are scanned in enumeration order. The labeled break
                                // stops both loops at the first address that is not wildcard,
                                // loopback or link-local; that address may be IPv4 or IPv6.
                                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                                interfaceLoop:
                                while (networkInterfaces.hasMoreElements()) {
                                    Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                                    while (inetAddresses.hasMoreElements()) {
                                        InetAddress address = inetAddresses.nextElement();
                                        if (!address.isAnyLocalAddress() && !address.isLoopbackAddress()
                                                && !address.isLinkLocalAddress()) {
                                            ipAddress = address.getHostAddress();
                                            break interfaceLoop;
                                        }
                                    }
                                }
                            } catch (SocketException e) {
                                boolean debug = LineNoticeConfig.cacheEnabled;
                            }
                            // If no usable address was found, or a SocketException cut the scan
                            // short, the value falls back to 127.0.0.1.
                            String hostAddress = TextUtils.isEmpty(ipAddress) ? "127.0.0.1" : ipAddress;

                            // lineInfo holds nine tab-separated fields in this order: user id, OS
                            // release, model, app version, device id, user data, encoded carrier,
                            // network label and IP address. Tabs are stripped from the model so a
                            // model name cannot shift the field positions.
                            StringBuilder builder = new StringBuilder();
                            builder.append(userId);
                            builder.append("\t");
                            builder.append(osVersion);
                            builder.append("\t");
                            builder.append(model.replaceAll("\t", ""));
                            builder.append("\t");
                            app.util.StringUtils.appendAll(builder, versionName, "\t", deviceId, "\t");
                            app.util.StringUtils.appendAll(builder, userData, "\t", encodedCarrier, "\t");
                            String lineInfo = app.util.StringUtils.appendAll(builder, networkType.label, "\t", hostAddress).toString();
                            boolean debugLineInfo = LineNoticeConfig.cacheEnabled;
                            String encodedLineInfo;
                            try {
                                // The whole record is Base64 encoded without wrapping before it is
                                // placed in the page.
                                encodedLineInfo = Base64.encodeToString(lineInfo.getBytes("UTF-8"), Base64.NO_WRAP);
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                            // Each value is passed with its field name to buildHiddenInputScript,
                            // and the resulting script runs in the finished page. lineInfo goes
                            // first, then phone and mail, which become empty strings when missing.
                            InquiryWebUtil.evaluateScript(view, InquiryWebUtil.buildHiddenInputScript("lineInfo", encodedLineInfo));

                            String phoneValue = TextUtils.isEmpty(phone) ? "" : phone;
                            boolean debugPhone = LineNoticeConfig.cacheEnabled;
                            InquiryWebUtil.evaluateScript(view, InquiryWebUtil.buildHiddenInputScript("phone", phoneValue));

                            String mailValue = TextUtils.isEmpty(mail) ? "" : mail;
                            boolean debugMail = LineNoticeConfig.cacheEnabled;
                            InquiryWebUtil.evaluateScript(view, InquiryWebUtil.buildHiddenInputScript("mail", mailValue));
                        }
                    }
                }
            }

            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (webHelper != null) {
                webHelper.logger.debug("onPageStarted : " + url);
            }

            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (webHelper != null) {
                webHelper.logger.debug("onReceivedError : " + errorCode + " " + description + " url:" + failingUrl);
                // Any load error shows the reload view. Its click listener reloads the page and
                // hides the view again, and going back also hides it.
                webHelper.reloadView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returning false lets the WebView load the URL itself, which happens only for https links
         * whose path does not end in .pdf. Every other path returns true after handing the URL
         * elsewhere or ignoring it; PDFs and plain http links go to the external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);

            BoardLayout helper = webHelper;
            helper.logger.debug("shouldOverrideUrlLoading : " + url);

            Context context;

            /*
             * https url 은 웹뷰에서 열고, pdf 만 browser 로 보낸다.
             */
            if (LanLinkUtil.isHttpsUri(Uri.parse(url))) {
                Uri uri = Uri.parse(url);
                String path;
                // Only the path is checked, so /docs/a.pdf?x=1 counts as a PDF but /view?f=a.pdf
                // does not.
                boolean isPdf = uri != null && (path = uri.getPath()) != null && path.endsWith(".pdf");
                if (!isPdf) {
                    return false;
                }
                context = view.getContext();
            } else {
                String scheme = Uri.parse(url).getScheme();
                // Scheme checks ignore case, so HTTP and http are treated alike.
                boolean isHttpUrl = scheme != null && scheme.equalsIgnoreCase("http");
                if (!isHttpUrl) {

                    /*
                     * market scheme 은 현재 task 에서 연다.
                     */
                    String marketScheme = Uri.parse(url).getScheme();
                    boolean isMarketScheme = marketScheme != null && marketScheme.equalsIgnoreCase("market");
                    if (isMarketScheme) {
                        // A market link starts a view intent from the web view's context. true is
                        // returned even when no activity handles it, so the WebView never tries to
                        // load the link.
                        Context currentContext = view.getContext();
                        LanLinkUtil.log.debug("sendToBrowserInCurrentTask url:" + url);
                        try {
                            currentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } catch (Exception e) {
                            LanLinkUtil.log.error("sendToBrowserInCurrentTask error", e);
                            return true;
                        }
                    }

                    /*
                     * lan scheme 이 아니면 notice listener 로 넘긴다.
                     */
                    if (!LanLinkUtil.isLanUri(Uri.parse(url))) {
                        // A custom scheme that is not a lan scheme is handed whole to the notice
                        // listener.
                        LanLinkUtil.notifyNoticeListener(url);
                        return true;
                    }

                    // Lan links are split into a host and a query. A link that cannot be parsed is
                    // logged and swallowed.
                    UrlPair urlPair = LanLinkUtil.parseLanScheme(url);
                    if (urlPair == null) {
                        helper.logger.debug("LanSchmePair null url:" + url);
                        return true;
                    }

                    // The lan host picks the action: browser opens the query externally,
                    // lanuserinfo sets a cookie and loads the query URL, close finishes the
                    // activity, and any other host is rebuilt and passed to the notice listener.
                    if (!"browser".equalsIgnoreCase(urlPair.host)) {

                        // LANUSERINFO HTTPS
                        if ("lanuserinfo".equalsIgnoreCase(urlPair.host)) {

                            // The query is itself the target URL. It must be https, and its host
                            // must equal a whitelist entry ignoring case, so a subdomain of a
                            // listed host does not match.
                            String paramUrl = urlPair.query;
                            Uri paramUri = Uri.parse(paramUrl);
                            if ("https".equalsIgnoreCase(paramUri.getScheme())) {

                                String host = paramUri.getHost();

                                /*
                                 * check the whitelist
                                 */
                                boolean isWhitelistHost = false;
                                for (String whitelistHost : AppConfig.whitelistHosts) {
                                    if (whitelistHost.equalsIgnoreCase(host)) {
                                        isWhitelistHost = true;
                                        break;
                                    }
                                }

                                if (isWhitelistHost) {
                                    /*
                                     * lanuserinfo 를 setcookie
                                     */
                                    String cookieDomain = paramUri.getHost();
                                    // The cookie value comes from CookieUtil and is set on the
                                    // target host as LANUSERINFO=value; secure, so browsers send
                                    // it only over https.
                                    String paramCookie = CookieUtil.buildUserInfoCookie();

                                    Map<String, String> cookies = new HashMap<>();
                                    cookies.put("LANUSERINFO", paramCookie);

                                    // The shared manager is created lazily here because onStop
                                    // drops it.
                                    if (StringUtils.cookieManager == null) {
                                        StringUtils.cookieManager = CookieManager.getInstance();
                                        StringUtils.cookieManager.setAcceptCookie(true);
                                    }
                                    CookieManager cookieManager = StringUtils.cookieManager;
                                    for (String key : cookies.keySet()) {
                                        String cookie = key + "=" + cookies.get(key);
                                        cookieManager.setCookie(cookieDomain, cookie + "; secure");
                                    }
                                    // A sync of the new cookie is requested, then the target URL
                                    // loads in this same web view.
                                    CookieSyncManager syncManager = StringUtils.getCookieSyncManager();
                                    if (syncManager != null) {
                                        syncManager.sync();
                                    }

                                    // setCookie & loadUrl(paramUrl)
                                    LanLinkUtil.log.debug("setCookieNLoadUrl " + paramUrl);
                                    view.loadUrl(paramUrl);
                                    return true;
                                }

                                // A host outside the whitelist is only logged. Returning true
                                // below keeps the lan URL itself from loading, both here and for
                                // non-https targets.
                                LanLinkUtil.log.debug(app.util.StringUtils.concat("whitelist not contain ", paramUrl));

                            } else {

                                LanLinkUtil.log.debug("uri scheme is not https!!");

                            }

                            return true;
                        }

                        if ("close".equalsIgnoreCase(urlPair.host)) {
                            // close ends this activity without loading anything.
                            helper.activity.finish();
                            return true;
                        }

                        LanLinkUtil.notifyNoticeListener(urlPair.buildUrl());
                        return true;
                    }

                    // SEND TO BROWSER
                    context = view.getContext();
                    // For the browser host the query replaces the lan URL, so sendToBrowser
                    // receives the real target.
                    url = urlPair.query;
                } else {

                    /*
                     * http url is sent to browser.
                     */
                    context = view.getContext();
                }
            }

            // PDF links, plain http links and lan browser links all reach this point with the web
            // view's context.
            LanLinkUtil.sendToBrowser(context, url);
            return true;
        }
    }

}
