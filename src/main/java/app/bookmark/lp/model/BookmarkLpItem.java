/*
 * Builds a bookmark LP item from a JSON object: the type string picks the matching ItemType, and
 * the image URL, size and text are copied with defaults of null or 0.
 */
package app.bookmark.lp.model;

import org.json.JSONObject;

public class BookmarkLpItem {

    public ItemType type;
    public String imageUrl;
    public int width;
    public int height;
    public String text;

    public BookmarkLpItem() {
    }

    /**
     * A missing or unknown type leaves type null, and missing width or height give 0.
     */
    public static BookmarkLpItem fromJson(JSONObject json) {
        BookmarkLpItem item = new BookmarkLpItem();
        String typeName = json.optString("type", null);
        for (ItemType type : ItemType.values()) {
            // The enum's name goes on the left, so a null typeName from JSON never matches and
            // does not throw.
            if (type.typeName.equals(typeName)) {
                item.type = type;
                break;
            }
        }
        item.imageUrl = json.optString("imageUrl", null);
        item.width = json.optInt("width", 0);
        item.height = json.optInt("height", 0);
        json.optString("linkUrl", null);
        item.text = json.optString("text", null);

        return item;
    }

    public static enum ItemType {
        IMAGE("IMAGE"),
        TEXT("TEXT");
        public String typeName;
        ItemType(String name) {
            typeName = name;
        }
    }

}
