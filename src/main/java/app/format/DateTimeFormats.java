/*
 * Holds one shared, locale-fixed formatter that renders dates as year.month.day hour:minute text.
 */
package app.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeFormats {
    public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
}
