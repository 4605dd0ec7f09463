package app.format;

/**
 * One label line for LabelRenderer: type 1 is a text label whose content is the text, type 2 an
 * image label whose content is the image URL, drawn at width x height (0 or less: the image's own
 * size).
 */
public class LabelItem {

    public int type;
    public String content;
    public int width;
    public int height;

    public LabelItem(int type, String content, int width, int height) {
        this.type = type;
        this.content = content;
        this.width = width;
        this.height = height;
    }

    public LabelItem(int type, String content) {
        // Both sizes are 0, so an image label made this way is drawn at the image's own size.
        this(type, content, 0, 0);
    }
}
