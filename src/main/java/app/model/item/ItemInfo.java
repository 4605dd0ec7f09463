package app.model.item;

/**
 * One native ad, as parsed from the ad JSON: the texts shown (name = title, subtitle =
 * description, description = display URL, date = principal), the two images, the "imark" text
 * (url) and its opt-out page (author), the rank (index) and app rating (score, -1 when none), the
 * impression beacon URL (category), the landing page URL (tag), the advertised app's package name
 * (code) and the design code (extra).
 */
public class ItemInfo {

    /**
     * One image of the ad: its URL and size in pixels.
     */
    public static class Panel {
        public String url;
        /**
         * Zero unless a size is set.
         */
        public int width;
        public int height;
    }

    /**
     * The field names don't follow what they hold. Keep to the mapping in the class comment when
     * filling or reading them.
     */
    public String name;
    public String subtitle;
    public String description;
    public String url;
    public String author;
    public String date;
    public int index;
    /**
     * Check for -1 before showing a rating.
     */
    public double score;
    public String category;
    public String tag;
    public String code;
    public String extra;

    /**
     * The standard-size image; never null, its url stays null when the ad has none.
     */
    public final Panel leftPanel = new Panel();

    /**
     * The low-resolution image; never null, its url stays null when the ad has none.
     */
    public final Panel rightPanel = new Panel();
}
