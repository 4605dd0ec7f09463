package app.welsalio.crawl;

/**
 * Content type of a crawled page. typeName is the tag of the register tab that shows the type;
 * value is the type as the crawl API names it (its "type" parameter and the "type" of its answer).
 * The order follows the register tabs: LINK, IMAGE, VIDEO, QUOTE, TWEET.
 */
public enum CrawledType {
    LINK("link", "LINK"),
    /**
     * The tab tag and the API name differ here: the tab is "photo" and the API says "PHOTO".
     */
    IMAGE("photo", "PHOTO"),
    VIDEO("video", "VIDEO"),
    QUOTE("quote", "QUOTE"),
    TWEET("tweet", "TWEET");

    public final String typeName;
    public final String value;

    CrawledType(String typeName, String value) {
        this.typeName = typeName;
        this.value = value;
    }

    /**
     * The type whose tab tag is the given name, or null for null or an unknown name.
     */
    public static CrawledType fromName(String name) {
        for (CrawledType type : values()) {
            // Exact, case-sensitive match on the tab tag, unlike the parser's case-insensitive
            // match on value.
            if (type.typeName.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
