/*
 * Maps each content category to a fixed numeric id and a string name, and resolves either one back
 * to its constant through two lookup tables filled once when the enum class initializes. fromId
 * and fromName return null for anything unknown. getGaName gives a separate string for each
 * constant, which differs from the stored name only for TOP.
 */
package jp.quatenex.welsalio.android.viewer.data.category;

import java.util.HashMap;
import java.util.Map;

public enum CategoryType {
    /**
     * TOP's name is the empty string, so fromName("") resolves to TOP.
     */
    TOP(1L, ""),
    GIRLS(101L, "girls"),
    NEWS(102L, "news"),
    ENTERTAINMENT(103L, "entertainment"),
    SPOT(104L, "spot"),
    LIFE(105L, "life"),
    RECIPE(106L, "recipe"),
    WELLNESS(107L, "wellness"),
    BUSINESS(108L, "business"),
    TECH(109L, "tech"),
    DESIGN(110L, "design"),
    TRIVIA(111L, "trivia"),
    HUMOR(112L, "humor"),
    POPULAR(113L, "popular"),
    ;

    /**
     * These static fields initialize only after every enum constant exists, so values() inside the
     * initializer sees all fourteen constants; a duplicated id or name would let the later
     * constant overwrite the earlier entry.
     */
    public static final Map<Long, CategoryType> sIdMap = new HashMap<Long, CategoryType>() {
        public static final long serialVersionUID = 1L;
        {
            for (CategoryType type : CategoryType.values()) {
                put(type.getId(), type);
            }
        }
    };
    public static final Map<String, CategoryType> sNameMap = new HashMap<String, CategoryType>() {
        public static final long serialVersionUID = 1L;
        {
            for (CategoryType type : CategoryType.values()) {
                put(type.getName(), type);
            }
        }
    };

    public final long mId;
    public final String mName;

    private CategoryType(long id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The long argument boxes to a Long, matching the map's key type; for example fromId(109)
     * gives TECH and fromId(2) gives null.
     */
    public static CategoryType fromId(long id) {
        return sIdMap.get(id);
    }

    public static CategoryType fromName(String name) {
        return sNameMap.get(name);
    }

    public static String getGaName(CategoryType type) {
        if (type == null) {
            return "";
        }

        switch (type) {
            case GIRLS:
                return "girls";
            case NEWS:
                return "news";
            case ENTERTAINMENT:
                return "entertainment";
            case SPOT:
                return "spot";
            case LIFE:
                return "life";
            case RECIPE:
                return "recipe";
            case WELLNESS:
                return "wellness";
            case BUSINESS:
                return "business";
            case TECH:
                return "tech";
            case DESIGN:
                return "design";
            case TRIVIA:
                return "trivia";
            case HUMOR:
                return "humor";
            case POPULAR:
                return "popular";
            // Unlike getName(), which yields an empty string for TOP, this returns "top".
            case TOP:
                return "top";
            default:
                return "";
        }
    }
}
