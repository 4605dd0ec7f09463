/*
 * Maps each tag field to the JSON key string it is read under, held in jsonKey.
 */
package app.bookmark.tag.request;

public enum TagJsonKey {
    TAG_ID("tagId"),
    TAG_NAME("tagName"),
    SORT_ORDER("sortOrder"),
    BOOKMARK_COUNT("bookmarkCount"),
    CREATED("created"),
    UPDATED("updated");

    public String jsonKey;

    private TagJsonKey(String key) {
        this.jsonKey = key;
    }
}
