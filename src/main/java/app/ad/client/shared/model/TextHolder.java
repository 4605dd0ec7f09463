package app.ad.client.shared.model;

/**
 * Wraps one public, mutable String field that the constructor sets.
 */
public class TextHolder {
    public String text = null;

    public TextHolder(String text) {
        this.text = text;
    }
}
