/*
 * Builds and holds the Google Analytics hit maps the app sends for screens and user events. Screen
 * maps come from buildScreenMap, which stores a name under GA_SCREEN_NAME_KEY in an unmodifiable
 * map. Event maps come from HitBuilders.EventBuilder: most are built once at class load into
 * static constants through str, with label "0". The getter methods either return one of those
 * constants or build a fresh hit from a flag, an enum id, an activity's runtime type or a server
 * response, and they return null when the input matches no known case. debugString turns any hit
 * map into a readable string for logging.
 */
package jp.quatenex.welsalio.android.viewer.data.googleanalytics;

import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

import app.web.BookmarkListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import e.c.b.a.b.c.b.d.type.ListItemType;
import jp.quatenex.welsalio.android.viewer.activity.bookmark.register.BookmarkRegisterMainActivity;
import jp.quatenex.welsalio.android.viewer.activity.feed.list.FeedListActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioCuratorWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioItemWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioListWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioMapWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioSearchWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioTopicWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.WelsalioWorksWebViewActivity;
import jp.quatenex.welsalio.android.viewer.activity.webbrowser.OtherWebViewActivity;
import app.welsalio.fetch.WebViewActivityBase;
import jp.quatenex.welsalio.android.viewer.data.category.CategoryType;
import jp.quatenex.welsalio.android.viewer.repository.top.GetTopResponse;

/**
 * Google Analyticsにアクセス解析情報を送る際のデータクラスを集めたユーティリティクラス
 */
public class GoogleAnalyticsData
{
    /**
     * Simple class name, "GoogleAnalyticsData", for use as a log tag.
     */
    public static final String TAG = GoogleAnalyticsData.class.getSimpleName();
    /**
     * Key under which buildScreenMap stores the screen name; it is not one of the "&"-prefixed hit
     * parameters that debugString gives a caption.
     */
    public static final String GA_SCREEN_NAME_KEY = "GA_SCREEN_NAME_KEY";
    
    
    /**
     * Wraps one screen name in a single-entry map and returns it unmodifiable, so the shared
     * GA_SCREEN_* constants cannot be altered through a caller's reference; a put on the result
     * throws UnsupportedOperationException. The raw return type lets it be assigned to the typed
     * Map<String, String> fields through an unchecked conversion. Example: buildScreenMap("Home")
     * gives a map of GA_SCREEN_NAME_KEY to "Home".
     */
    public static Map buildScreenMap( String screenName ) 
    {
        Map screenMap = new HashMap<String, String>();
        screenMap.put( GA_SCREEN_NAME_KEY, screenName );
        return Collections.unmodifiableMap(screenMap);
    }
    
    // 送信するデータのログ表示用
    public static String debugString( Map<String, String> data, boolean isMultiline )
    {
        // A null map yields null rather than an empty string, while an empty map yields "".
        if( data == null ) return null;
        
        // Each entry adds an optional caption and then a separator, so a non-empty map's output
        // always ends with "\n" or ", ". Entries appear in the map's own key iteration order, not
        // in any fixed order.
        StringBuilder log = new StringBuilder("");
        for(String key : data.keySet()){
            String value = data.get(key);
            // Known hit keys get a Japanese caption followed by " : value". Any other key,
            // GA_SCREEN_NAME_KEY included, adds no text but still gets the separator, so
            // debugString(buildScreenMap("Home"), false) returns just ", ".
            if("&cd".equals(key)){
                log.append("スクリーン名").append(" : ").append(value);
            }else if("&ec".equals(key) || "&sc".equals(key)){
                log.append("カテゴリー").append(" : ").append(value);
            }else if("&ea".equals(key)){
                log.append("アクション").append(" : ").append(value);
            }else if("&t".equals(key)){
                log.append("タイプ").append(" : ").append(value);
            }else if("&ev".equals(key)){
                log.append("値").append(" : ").append(value);
            }else if("&el".equals(key) || "&el".equals(key)){
                log.append("ラベル").append(" : ").append(value);
            }
            
            // isMultiline puts one entry per line; otherwise entries run together on one line
            // split by ", ".
            if(isMultiline){
                log.append("\n");
            }else{
                log.append(", ");
            }
        }
        return log.toString();
    }
    
    // GAデータ
    public static final Map<String, String> GA_SCREEN_HOME = buildScreenMap("Home");
    /**
     * The screen maps are each built once when the class loads and are shared by every caller;
     * each holds only the screen name under GA_SCREEN_NAME_KEY.
     */
    public static final Map<String, String> GA_SCREEN_FAVORITE_LIST = buildScreenMap("Favorite");
    public static final Map<String, String> GA_SCREEN_SETTINGS = buildScreenMap("Settings");
    public static final Map<String, String> GA_SCREEN_SETTINGS_WORK = buildScreenMap("MyWelsalio");
    public static final Map<String, String> GA_SCREEN_SETTINGS_ACCOUNT = buildScreenMap("Account");
    public static final Map<String, String> GA_SCREEN_SETTINGS_SOCIAL = buildScreenMap("Settings_Social");
    public static final Map<String, String> GA_SCREEN_SETTINGS_NOTICE = buildScreenMap("Settings_Notice");
    public static final Map<String, String> GA_SCREEN_SETTINGS_BOOKMARKLET_LP = buildScreenMap("Bookmarklet_LP");
    public static final Map<String, String> GA_SCREEN_SETTINGS_OPTION = buildScreenMap("Settings_Option");
    public static final Map<String, String> GA_SCREEN_FEED = buildScreenMap("Feed");
    public static final Map<String, String> GA_SCREEN_TAGLIST = buildScreenMap("Tag_List");
    public static final Map<String, String> GA_SCREEN_TAGEDIT = buildScreenMap("Tag_Settings");
    public static final Map<String, String> GA_SCREEN_HISTORY = buildScreenMap("History");
    public static final Map<String, String> GA_SCREEN_SEARCH = buildScreenMap("Search");
    public static final Map<String, String> GA_SCREEN_REGISTERBOOKMARK = buildScreenMap("Add_Item");
    public static final Map<String, String> GA_SCREEN_WELSALIO_LIST = buildScreenMap("Welsalio");
    public static final Map<String, String> GA_SCREEN_SETTINGS_ANALYTICS_DETAIL_TOTAL = buildScreenMap("Total_Pv");
    public static final Map<String, String> GA_SCREEN_SETTINGS_ANALYTICS_WELSALIO_LIST = buildScreenMap("Welsalio_Pv");
    public static final Map<String, String> GA_SCREEN_SETTINGS_ANALYTICS_INCENTIVE = buildScreenMap("Incentive");

    // 共通
    public static final Map<String, String> GA_EVENT_APP_INITIALIZE = str("Common", "Initialize");
    /**
     * The same action names recur under several categories, for example "Share_Line" under
     * "Welsalio", "Browser", "Feed" and "Favorite". The category is what tells these hits apart,
     * and getGAEventShare picks among them by activity type.
     */
    public static final Map<String, String> GA_EVENT_ROOT_LAUNCH = str("Common", "Launch");
    public static final Map<String, String> GA_EVENT_ROOT_TAB_HOME_CLICK = str("Common", "Home");
    public static final Map<String, String> GA_EVENT_ROOT_TAB_BOOKMARK_LIST_CLICK = str("Common", "Favorite");
    public static final Map<String, String> GA_EVENT_ROOT_TAB_SETTINGS_CLICK = str("Common", "Settings");
    /**
     * getGAEventRootTab never returns this constant, because it maps only "Home", "Bookmark" and
     * "Settings".
     */
    public static final Map<String, String> GA_EVENT_ROOT_TAB_LOGIN_CLICK = str("Common", "Login");
    
    // Home
    public static final Map<String, String> GA_EVENT_HOME_PULL_TO_REFRESH = str("Home", "Pull_To_Refresh");
    public static final Map<String, String> GA_EVENT_HOME_LOAD_MORE = str("Home", "Load_More");
    public static final Map<String, String> GA_EVENT_HOME_MENU = str("Home", "Menu");
    public static final Map<String, String> GA_EVENT_HOME_MENU_HISTORY = str("Home", "Menu_History");
    public static final Map<String, String> GA_EVENT_HOME_MENU_PUSH_SETTINGS = str("Home", "Menu_Push");
    
    
    // Welsalio Webview
    public static final Map<String, String> GA_EVENT_WEBVIEW_BACK_SWIPE = str("Welsalio", "Swipe_Back");
    /**
     * getGAEventShare returns the Welsalio share hits for a WebViewActivityBase that matched no
     * earlier branch. getGAEventWebViewFlingBack returns GA_EVENT_WEBVIEW_BACK_SWIPE for the list,
     * item, curator, topic and map views.
     */
    public static final Map<String, String> GA_EVENT_WEBVIEW_SEARCH_CLICK = str("Welsalio", "Search");
    public static final Map<String, String> GA_EVENT_WEBVIEW_FAVORITE_ON = str("Welsalio", "Add_Favorite");
    public static final Map<String, String> GA_EVENT_WEBVIEW_FAVORITE_OFF = str("Welsalio", "Remove_Favorite");
    public static final Map<String, String> GA_EVENT_WEBVIEW_BOOKMARKTAG_CLICK = str("Welsalio", "Tag_Settings");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE = str("Welsalio", "Share");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_LINE = str("Welsalio", "Share_Line");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_TWITTER = str("Welsalio", "Share_Twitter");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_FACEBOOK = str("Welsalio", "Share_Facebook");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_HATENA = str("Welsalio", "Share_Hatena");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_BROWSER = str("Welsalio", "Share_Browser");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_COPYURL = str("Welsalio", "Share_URL_Copy");
    /**
     * No share code in getGAEventShare leads to any of the *_SHARE_MAIL constants, so these are
     * reachable only by name.
     */
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_MAIL = str("Welsalio", "Share_Mail");
    public static final Map<String, String> GA_EVENT_WEBVIEW_SHARE_OTHER = str("Welsalio", "Share_Other");
    
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU = str("Welsalio", "Menu");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_HOME = str("Welsalio", "Menu_Home");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_BOOKMARKLIST = str("Welsalio", "Menu_Favorite");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_SETTINGS = str("Welsalio", "Menu_Settings");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_LOGIN = str("Welsalio", "Menu_Login");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_HISTORY = str("Welsalio", "Menu_History");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_RERLESH = str("Welsalio", "Menu_Refresh");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_PUSH_SETTINGS = str("Welsalio", "Menu_Push");
    public static final Map<String, String> GA_EVENT_WEBVIEW_MENU_BACK_HOME = str("Welsalio", "Back_Home");
    
    // Welsalio Webview Resume
    public static final Map<String, String> GA_EVENT_WEBVIEW_RESUMING = str("Welsalio", "Resuming");
    public static final Map<String, String> GA_EVENT_WEBVIEW_RESUMING_POSITIVE = str("Welsalio", "Resuming_Positive");
    public static final Map<String, String> GA_EVENT_WEBVIEW_RESUMING_NEGATIVE = str("Welsalio", "Resuming_Negative");
    
    // External Webview
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_BACK_SWIPE = str("Browser", "Swipe_Back");
    /**
     * Category "Browser". getGAEventShare returns the share hits for an OtherWebViewActivity, and
     * getGAEventWebViewFlingBack returns the swipe-back hit for one.
     */
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_ADD = str("Browser", "Add_Favorite");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_REMOVE = str("Browser", "Remove_Favorite");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_FAVORITE_TAG = str("Browser", "Tag_Settings");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_LINE = str("Browser", "Share_Line");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_TWITTER = str("Browser", "Share_Twitter");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_FACEBOOK = str("Browser", "Share_Facebook");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_HATENA = str("Browser", "Share_Hatena");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_BROWSER = str("Browser", "Share_Browser");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_COPYURL = str("Browser", "Share_URL_Copy");
    public static final Map<String, String> GA_EVENT_EXTERNAL_WEBVIEW_SHARE_OTHER = str("Browser", "Share_Other");
    
    // Feed
    public static final Map<String, String> GA_EVENT_FEED_BACK_SWIPE = str("Feed", "Swipe_Back");
    /**
     * getGAEventShare chooses the Feed share hits when the instance is a FeedListActivity, and it
     * checks that type before every other activity type.
     */
    public static final Map<String, String> GA_EVENT_FEED_FEED = str("Feed", "Feed");
    public static final Map<String, String> GA_EVENT_FEED_FAVORITE_ON = str("Feed", "Add_Favorite");
    public static final Map<String, String> GA_EVENT_FEED_FAVORITE_OFF = str("Feed", "Remove_Favorite");
    public static final Map<String, String> GA_EVENT_FEED_BOOKMARKTAG_CLICK = str("Feed", "Tag_Setting");
    public static final Map<String, String> GA_EVENT_FEED_SHARE = str("Feed", "Share");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_LINE = str("Feed", "Share_Line");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_TWITTER = str("Feed", "Share_Twitter");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_FACEBOOK = str("Feed", "Share_Facebook");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_HATENA = str("Feed", "Share_Hatena");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_BROWSER = str("Feed", "Share_Browser");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_COPYURL = str("Feed", "Share_URL_Copy");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_MAIL = str("Feed", "Share_Mail");
    public static final Map<String, String> GA_EVENT_FEED_SHARE_OTHER = str("Feed", "Share_Other");
    
    // BookmarkList
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_ADD_ITEM_CLICK = str("Favorite", "Add_Item");
    /**
     * Category "Favorite". getGAEventShare returns these share hits for a MainActivity.
     * getGAEventBookmarkTabChanged and getGAEventBookmarkTabPaging build further "Favorite" hits
     * at run time.
     */
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_ITEM_CLICK = str("Favorite", "Detail");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_DELETE_CLICK = str("Favorite", "Delete");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_CANCEL_CLICK = str("Favorite", "Cancel");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_BOOKMARKTAG_CLICK = str("Favorite", "Tag_Settings");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_BOOKMARKTAG_LIST_CLICK = str("Favorite", "Tag_List");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_FEED_CLICK = str("Favorite", "Feed");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE = str("Favorite", "Share");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_LINE = str("Favorite", "Share_Line");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_TWITTER = str("Favorite", "Share_Twitter");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_FACEBOOK = str("Favorite", "Share_Facebook");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_HATENA = str("Favorite", "Share_Hatena");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_BROWSER = str("Favorite", "Share_Browser");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_COPYURL = str("Favorite", "Share_URL_Copy");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_MAIL = str("Favorite", "Share_Mail");
    public static final Map<String, String> GA_EVENT_BOOKMARKLIST_SHARE_OTHER = str("Favorite", "Share_Other");
    
    // Search
    public static final Map<String, String> GA_EVENT_SEARCH_BACK_SWIPE = str("Search", "Swipe_Back");
    public static final Map<String, String> GA_EVENT_SEARCH_INPUT = str("Search", "Search_Input");
    public static final Map<String, String> GA_EVENT_SEARCH_SUGGEST_ITEM_CLICK = str("Search", "Search_Suggest");
    public static final Map<String, String> GA_EVENT_SEARCH_HISTORY_ITEM_CLICK = str("Search", "Search_History");
    public static final Map<String, String> GA_EVENT_SEARCH_DELTE = str("Search", "Search_Delete_Keyword");
    /**
     * "Search_Result" is a separate category from "Search"; getGAEventWebViewFlingBack returns
     * this hit for a WelsalioSearchWebViewActivity.
     */
    public static final Map<String, String> GA_EVENT_SEARCH_RESULT_BACK_SWIPE = str("Search_Result", "Swipe_Back");
    
    // TagList
    public static final Map<String, String> GA_EVENT_TAG_LIST_ITEM_CLICK = str("Tag_List", "Select");
    public static final Map<String, String> GA_EVENT_TAG_LIST_ITEM_MOVE = str("Tag_List", "Move");
    
    // RegisterBookmark
    public static final Map<String, String> GA_EVENT_ADD_ITEM_CLOSE = str("Add_Item", "Close");
    /**
     * The Add_Item group and the Bookmarklet group below it use the same three actions, Close,
     * Check and Done. This lets each getGAEventAddItem* getter switch groups on the isBookmarklet
     * flag alone.
     */
    public static final Map<String, String> GA_EVENT_ADD_ITEM_CONFIRM = str("Add_Item", "Check");
    public static final Map<String, String> GA_EVENT_ADD_ITEM_DONE = str("Add_Item", "Done");
    
    // Bookmarklet
    public static final Map<String, String> GA_EVENT_BOOKMARKLET_CLOSE = str("Bookmarklet", "Close");
    public static final Map<String, String> GA_EVENT_BOOKMARKLET_CONFIRM = str("Bookmarklet", "Check");
    public static final Map<String, String> GA_EVENT_BOOKMARKLET_DONE = str("Bookmarklet", "Done");
    
    // Works
    public static final Map<String, String> GA_EVENT_WORKS_BACK_SWIPE = str("My_Work", "Swipe_Back");
    
    // Settings
    public static final Map<String, String> GA_EVENT_SETTINGS_TUTORIAL = str("Settings", "Tutorial");
    public static final Map<String, String> GA_EVENT_SETTINGS_VERSION = str("Settings", "Version");
    public static final Map<String, String> GA_EVENT_SETTINGS_OPTION_CACHE_CLEAR = str("Settings", "Settings_Cache_Clear");

    // Push
    public static final Map<String, String> GA_EVENT_PUSH_TUTORIAL_POSITIVE = str("Push", "Tutorial_OK");
    public static final Map<String, String> GA_EVENT_PUSH_TUTORIAL_NEGATIVE = str("Push", "Tutorial_Later");
    public static final Map<String, String> GA_EVENT_PUSH_ON = str("Push", "On");
    public static final Map<String, String> GA_EVENT_PUSH_OFF = str("Push", "Off");
    
    // Appwidget
    public static final Map<String, String> GA_EVENT_APPWIDGET_LAUNCH_FROM_SMALL = new HitBuilders.EventBuilder()
        .setCategory("App_Widget").setAction("Launch_Small").build();
    /**
     * This widget hit and the one above it are built directly, without setLabel, so unlike the
     * constants made by str they carry no label entry.
     */
    public static final Map<String, String> GA_EVENT_APPWIDGET_LAUNCH_FROM_LARGE = new HitBuilders.EventBuilder()
        .setCategory("App_Widget").setAction("Launch_Large").build();

    /**
     * Returns one of two shared constants and builds no new map; true selects the Bookmarklet hit
     * and false the Add_Item hit.
     */
    public static Map<String, String> getGAEventAddItemClose(boolean isBookmarklet) {
        if( isBookmarklet ) return GA_EVENT_BOOKMARKLET_CLOSE;
        
        return GA_EVENT_ADD_ITEM_CLOSE;
    }

    public static Map<String, String> getGAEventAddItemConfirm(
        boolean isBookmarklet) {
        // Same flag rule as getGAEventAddItemClose, applied to the Check action.
        if( isBookmarklet ) return GA_EVENT_BOOKMARKLET_CONFIRM;
        
        return GA_EVENT_ADD_ITEM_CONFIRM;
    }

    public static Map<String, String> getGAEventAddItemDone(boolean isBookmarklet) {
        // Same flag rule again, for the Done action.
        if( isBookmarklet ) return GA_EVENT_BOOKMARKLET_DONE;
        
        return GA_EVENT_ADD_ITEM_DONE;
    }

    public static Map<String, String> getGAEventAddItemSelect(
        boolean isBookmarklet, BookmarkRegisterMainActivity.RegisterType type) {
        // The category follows the flag as in the other Add_Item getters, the action comes from
        // the register type, and the label is fixed at "0" to match the hits made by str. Example:
        // (true, PHOTO) gives category "Bookmarklet", action "Photo", label "0".
        String category = isBookmarklet ? "Bookmarklet" : "Add_Item";

        String action = null;
        switch (type) {
            case LINK:
                action = "Link";
                break;
            case TWEET:
                action = "Tweet";
                break;
            case PHOTO:
                action = "Photo";
                break;
            case QUOTE:
                action = "Quote";
                break;
            case VIDEO:
                action = "Video";
                break;
            case TEXT:
                action = "Text";
                break;
            // A RegisterType value without a case here returns null, so a caller has to check the
            // result before sending it.
            default :
                return null;
        }

        return new HitBuilders.EventBuilder().setCategory(category)
            .setAction(action).setLabel("0").build();
    }

    public static Map<String, String> getGAEventBookmarkTabChanged(int itemType) {
        // fromId converts the raw id into a ListItemType. An id it does not recognize gives null
        // here, and the method returns early because a switch on a null enum would throw.
        ListItemType type = ListItemType.fromId(itemType);
        if (type == null) return null;
        
        // ALL is reported as "New", WELSALIO_LIST as "Welsalio", WELSALIO_TOPIC as "Topic" and
        // WELSALIO_CURATOR as "Curator"; the other types use their own name in title case.
        // Example: PHOTO's id gives category "Favorite", action "Category", label "Photo".
        String label = null;
        switch (type) {
            case ALL:
                label = "New";
                break;
            case WELSALIO_LIST:
                label = "Welsalio";
                break;
            case LINK:
                label = "Link";
                break;
            case PHOTO:
                label = "Photo";
                break;
            case VIDEO:
                label = "Video";
                break;
            case QUOTE:
                label = "Quote";
                break;
            case TWEET:
                label = "Tweet";
                break;
            case TEXT:
                label = "Text";
                break;
            case WELSALIO_TOPIC:
                label = "Topic";
                break;
            case WELSALIO_CURATOR:
                label = "Curator";
                break;
            default:
                return null;
        }
        
        return new HitBuilders.EventBuilder().setCategory("Favorite")
            .setAction("Category").setLabel(label).build();
    }

    public static Map<String, String> getGAEventBookmarkTabPaging(
            int itemType, int numPages) {
        // Uses the same type-to-name table as getGAEventBookmarkTabChanged, but the name becomes
        // the action and the page count becomes the label. Example: PHOTO with numPages 3 gives
        // category "Favorite", action "Photo", label "3". Both tables need to change together when
        // a ListItemType is added.
        ListItemType type = ListItemType.fromId(itemType);
        if (type == null) return null;
        
        String action = null;
        switch (type) {
            case ALL:
                action = "New";
                break;
            case WELSALIO_LIST:
                action = "Welsalio";
                break;
            case LINK:
                action = "Link";
                break;
            case PHOTO:
                action = "Photo";
                break;
            case VIDEO:
                action = "Video";
                break;
            case QUOTE:
                action = "Quote";
                break;
            case TWEET:
                action = "Tweet";
                break;
            case TEXT:
                action = "Text";
                break;
            case WELSALIO_TOPIC:
                action = "Topic";
                break;
            case WELSALIO_CURATOR:
                action = "Curator";
                break;
            // A ListItemType with no case here returns null, just as in
            // getGAEventBookmarkTabChanged.
            default:
                return null;
        }
        
        return new HitBuilders.EventBuilder().setCategory("Favorite")
            .setAction(action).setLabel(Integer.toString(numPages)).build();
    }

    public static Map<String, String> getGAEventFeedCount(long count) {
        // The count is sent as a decimal string label, so 42 gives "42" and a negative count
        // passes through unchanged, for example "-5".
        return new HitBuilders.EventBuilder().setCategory("Feed")
            .setAction("Item_Count").setLabel(Long.toString(count)).build();
    }

    /**
     * Shared builder for the Home events. The category id selects a lowercase label and the caller
     * supplies the action. Example: getGAEventHomeCategoryChanged with NEWS's id gives category
     * "Home", action "Category", label "news". A CategoryType that has no case here returns null.
     */
    public static Map<String, String> getGAEventHome(
        long category, String action) {
        String label = null;
        switch (CategoryType.fromId(category)) {
            case TOP:            label = "top"; break;
            case GIRLS:          label = "girls"; break;
            case NEWS:           label = "news"; break;
            case ENTERTAINMENT:  label = "entertainment"; break;
            case SPOT:           label = "spot"; break;
            case LIFE:           label = "life"; break;
            case RECIPE:         label = "recipe"; break;
            case WELLNESS:       label = "wellness"; break;
            case BUSINESS:       label = "business"; break;
            case TECH:           label = "tech"; break;
            case DESIGN:         label = "design"; break;
            case TRIVIA:         label = "trivia"; break;
            case HUMOR:          label = "humor"; break;
            case POPULAR:        label = "popular"; break;
            default:             return null;
        }

        return new HitBuilders.EventBuilder().setCategory("Home")
            .setAction(action).setLabel(label).build();
    }

    /**
     * This wrapper and the ones below it only fix the action passed to getGAEventHome; the label
     * and any null result come from that method.
     */
    public static Map<String, String> getGAEventHomeCategoryChanged(
        long category) {
        return getGAEventHome(category, "Category");
    }

    public static Map<String, String> getGAEventHomeItemClicked(
        long category) {
        return getGAEventHome(category, "Welsalio_List");
    }

    /**
     * Reverses getGAEventHome's layout: the category name goes into the action and numItems into
     * the label. Example: 20 items in TECH gives category "Home", action "tech", label "20". Its
     * table mirrors getGAEventHome's, so the two need to change together.
     */
    public static Map<String, String> getGAEventHomeLoad(
        long category, int numItems) {
        String action = null;
        switch (CategoryType.fromId(category)) {
            case TOP:           action = "top"; break;
            case GIRLS:         action = "girls"; break;
            case NEWS:          action = "news"; break;
            case ENTERTAINMENT: action = "entertainment"; break;
            case SPOT:          action = "spot"; break;
            case LIFE:          action = "life"; break;
            case RECIPE:        action = "recipe"; break;
            case WELLNESS:      action = "wellness"; break;
            case BUSINESS:      action = "business"; break;
            case TECH:          action = "tech"; break;
            case DESIGN:        action = "design"; break;
            case TRIVIA:        action = "trivia"; break;
            case HUMOR:         action = "humor"; break;
            case POPULAR:       action = "popular"; break;
            default:            return null;
        }

        return new HitBuilders.EventBuilder().setCategory("Home")
            .setAction(action).setLabel(Integer.toString(numItems)).build();
    }

    /**
     * Scans the response's categories in order and stops at the first one whose first page number
     * is above 1. That category yields a getGAEventHomeLoad hit carrying the page number minus
     * one, and any later categories are ignored. A null response, a null result, or no qualifying
     * category returns null.
     */
    public static Map<String, String> getGAEventHomeLoad(
        GetTopResponse response) {
        if (response == null || response.getResult() == null)
            return null;
        
        for (GetTopResponse.Result.Category cat : response.getResult()
            .getCategories()) {
            // Null categories, null or empty page lists and null first pages are skipped, so the
            // scan goes on to the next category.
            if (cat == null)
                continue;
            List<GetTopResponse.Result.Category.Page> pages = cat.getPages();
            if (pages == null || pages.isEmpty())
                continue;
            GetTopResponse.Result.Category.Page page = pages.get(0);
            // A page number of 1 or less is skipped, so only a category that has moved past page 1
            // is reported.
            if (page == null || page.getPage() <= 1)
                continue;
            // Example: categories whose first pages are numbered 1 and then 3 skip the first
            // category and report the second one with the label "2".
            return getGAEventHomeLoad(cat.getCategory(), page.getPage() - 1);
        }
        return null;
    }

    public static Map<String, String> getGAEventHomeMenuRefresh(
        long category) {
        return getGAEventHome(category, "Menu_Refresh");
    }

    public static Map<String, String> getGAEventHomeSearchClick(
        long category) {
        return getGAEventHome(category, "Search");
    }

    public static Map<String, String> getGAEventHomeSwipeChanged(
        long category) {
        return getGAEventHome(category, "Swipe");
    }

    // イベントデータ (ラベルは "0")
    private static Map<String, String> str(String category, String action) {
        // Each constant built here has category, action and label "0", the same label that
        // getGAEventAddItemSelect sets. Calls made from field initializers run in textual order
        // while the class is being initialized.
        return new HitBuilders.EventBuilder().setCategory(category)
            .setAction( action).setLabel("0").build();
    }

    /**
     * The label is passed through exactly as given; this method does no null check.
     */
    public static final Map<String, String> getGAEventPushLaunch(String label) {
        return new HitBuilders.EventBuilder().setCategory("Common")
            .setAction("Launch_Push").setLabel(label).build();
    }

    /**
     * Same category and action as getGAEventPushLaunch, but the label comes from
     * CategoryType.getGaName for the given type.
     */
    public static final Map<String, String> getGAEventPushLaunchCategory (CategoryType type) {
        return new HitBuilders.EventBuilder().setCategory("Common")
            .setAction("Launch_Push").setLabel(CategoryType.getGaName(type)).build();
    }

    public static final Map<String, String> getGAEventRootLaunchWeb(
        String from, Uri uri) {
        // A null uri becomes an empty label instead of failing in toString. The action joins
        // "Launch_" with from, so a from of "Web" gives "Launch_Web".
        final String label = (uri != null)? uri.toString() : "";
        return new HitBuilders.EventBuilder().setCategory("Common")
            .setAction("Launch_" + from).setLabel(label).build();
    }

    /**
     * Only exact, case-sensitive matches are accepted, and "Bookmark" maps to the Favorite tab
     * hit. Any other name, including null, returns null.
     */
    public static Map<String, String> getGAEventRootTab(String screenName) {
        if ("Home".equals(screenName)) {
            return GA_EVENT_ROOT_TAB_HOME_CLICK;
        } else if ("Bookmark".equals(screenName)) {
            return GA_EVENT_ROOT_TAB_BOOKMARK_LIST_CLICK;
        } else if ("Settings".equals(screenName)) {
            return GA_EVENT_ROOT_TAB_SETTINGS_CLICK;
        }

        return null;
    }

    public static Map<String, String> getGAEventShare(
        Object instance, int type) {
        // The first instanceof branch that matches decides the category, so a later branch never
        // sees an object that an earlier branch already matched. In every branch, codes 1, 2, 3,
        // 4, 5, 7 and 8 pick the _LINE, _TWITTER, _FACEBOOK, _HATENA, _BROWSER, _COPYURL and
        // _OTHER constant in turn. Any other code, 6 included, drops out of the switch to the
        // final null.
        if (instance instanceof FeedListActivity) {
            switch (type) {
                case 1:
                    return GA_EVENT_FEED_SHARE_LINE;
                case 2:
                    return GA_EVENT_FEED_SHARE_TWITTER;
                case 3:
                    return GA_EVENT_FEED_SHARE_FACEBOOK;
                case 4:
                    return GA_EVENT_FEED_SHARE_HATENA;
                case 5:
                    return GA_EVENT_FEED_SHARE_BROWSER;
                case 7:
                    return GA_EVENT_FEED_SHARE_COPYURL;
                case 8:
                    return GA_EVENT_FEED_SHARE_OTHER;
            }
        } else if (instance instanceof MainActivity) {
            switch (type) {
                case 1:
                    return GA_EVENT_BOOKMARKLIST_SHARE_LINE;
                case 2:
                    return GA_EVENT_BOOKMARKLIST_SHARE_TWITTER;
                case 3:
                    return GA_EVENT_BOOKMARKLIST_SHARE_FACEBOOK;
                case 4:
                    return GA_EVENT_BOOKMARKLIST_SHARE_HATENA;
                case 5:
                    return GA_EVENT_BOOKMARKLIST_SHARE_BROWSER;
                case 7:
                    return GA_EVENT_BOOKMARKLIST_SHARE_COPYURL;
                case 8:
                    return GA_EVENT_BOOKMARKLIST_SHARE_OTHER;
            }
        } else if (instance instanceof WebViewActivityBase) {
            switch (type) {
                case 1:
                    return GA_EVENT_WEBVIEW_SHARE_LINE;
                case 2:
                    return GA_EVENT_WEBVIEW_SHARE_TWITTER;
                case 3:
                    return GA_EVENT_WEBVIEW_SHARE_FACEBOOK;
                case 4:
                    return GA_EVENT_WEBVIEW_SHARE_HATENA;
                case 5:
                    return GA_EVENT_WEBVIEW_SHARE_BROWSER;
                case 7:
                    return GA_EVENT_WEBVIEW_SHARE_COPYURL;
                case 8:
                    return GA_EVENT_WEBVIEW_SHARE_OTHER;
            }
        } else if (instance instanceof OtherWebViewActivity) {
            switch (type) {
                case 1:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_LINE;
                case 2:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_TWITTER;
                case 3:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_FACEBOOK;
                case 4:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_HATENA;
                case 5:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_BROWSER;
                case 7:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_COPYURL;
                case 8:
                    return GA_EVENT_EXTERNAL_WEBVIEW_SHARE_OTHER;
            }
        }
        // A null instance, or an object of none of the listed types, also ends here.
        return null;
    }

    /**
     * Chooses the swipe-back hit for the given activity. The first instanceof match wins: Works
     * screens get "My_Work", search results get "Search_Result", other browsers get "Browser", and
     * the other welsalio views share the "Welsalio" hit.
     */
    public static Map<String, String> getGAEventWebViewFlingBack(
        BookmarkListener instance) {
        if (instance instanceof WelsalioWorksWebViewActivity) {
            return GA_EVENT_WORKS_BACK_SWIPE;
        } else if (instance instanceof WelsalioListWebViewActivity) {
            return GA_EVENT_WEBVIEW_BACK_SWIPE;
        } else if (instance instanceof WelsalioItemWebViewActivity) {
            return GA_EVENT_WEBVIEW_BACK_SWIPE;
        } else if (instance instanceof WelsalioCuratorWebViewActivity) {
            return GA_EVENT_WEBVIEW_BACK_SWIPE;
        } else if (instance instanceof WelsalioTopicWebViewActivity) {
            return GA_EVENT_WEBVIEW_BACK_SWIPE;
        } else if (instance instanceof WelsalioMapWebViewActivity) {
            return GA_EVENT_WEBVIEW_BACK_SWIPE;
        } else if (instance instanceof WelsalioSearchWebViewActivity) {
            return GA_EVENT_SEARCH_RESULT_BACK_SWIPE;
        } else if (instance instanceof OtherWebViewActivity) {
            return GA_EVENT_EXTERNAL_WEBVIEW_BACK_SWIPE;
        }
        // A null instance, or any other BookmarkListener, returns null, so callers need a null
        // check before sending.
        return null;
    }
}
