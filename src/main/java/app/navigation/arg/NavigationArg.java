/*
 * Pairs each constant with a fixed string key held in value; most keys are the constant's name in
 * lower case.
 */
package app.navigation.arg;

public enum NavigationArg {
    HTML("html"),
    URL("url"),
    TITLE("title"),
    FORWARD("forward"),
    SETTING_CHANGED("setting_changed"),
    TAG_IDS("tag_ids"),
    TAGS("tags"),
    RELOAD_WELSALIO_TOP("reload_welsalio_top"),
    LOGOUT("logout"),
    TO_LOGIN("to_login"),
    @Deprecated
    SELECTED_TAB_FROM_SETTING("selected_tab_from_setting"),
    WELSALIO_WORKS("welsalio_works"),
    FROM_SEARCH("from_search"),
    FROM_FAVORITE("from_favorite"),
    FROM_FEED("from_feed"),
    MOVE_WELSALIO("move_welsalio"),

    BY_BACK_BUTTON("by_back_button"),

    PROVIDER("provider"),
    /**
     * Some keys are camel case rather than lower snake case, so a key can't be derived from its
     * constant's name.
     */
    PROVIDER_ID("providerId"),
    BOOKMARK_ID("bookmark_id"),
    SEARCH_TEXT("search_text"),
    POSITION("position"),
    FILTER("filter"),
    TAG_ID("tag_id"),
    TAG("tag"),


    FEED_LIST_TOP_POSITION("feed_list_top_position"),
    FEED_LIST_TOP_COMMON_ID("feed_list_top_common_id"),
    DO_NOT_STACK_HISTORY("doNotStackHistory"),
    ;

    public String value;
    private NavigationArg(String value) {
        this.value = value;
    }
}
