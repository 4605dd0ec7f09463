/*
 * Reformats timestamp text from yyyy-MM-dd HH:mm:ss to yyyyMMddHHmmss using the Apache HTTP
 * DateUtils helpers.
 */
package app.bookmark.tag.list;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class DateNormalizer {

    public static String
            normalizeDate(String str) {
        if (str == null) {
            return null;
        }

        String[] patterns = { "yyyy-MM-dd HH:mm:ss" };
        try {
            Date dt = DateUtils.parseDate(str, patterns);

            return DateUtils.formatDate(dt, "yyyyMMddHHmmss");
        } catch (DateParseException e) {
            return null;
        }

    }
}
