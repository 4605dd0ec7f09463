/*
 * Removes every character matched by one fixed character-range pattern from a string; null and
 * empty input are returned unchanged.
 */
package app.format;

import java.util.regex.Pattern;

public class EmojiStripper {
    public static final Pattern emojiPattern = Pattern.compile("[\udbb8\udc00-\udbbb\udea0]");

    public static String stripEmoji(String input) {
        if (input != null && input.length() > 0) {
            return emojiPattern.matcher(input).replaceAll("");
        }
        return input;
    }
}
