package welsalio.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {

	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used while synchronised on it.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

	/**
	 * Returns null when the string does not match "yyyy-MM-dd HH:mm:ss".
	 */
	public static final Date parseDate(String datestring) {
		Date parsed;
		synchronized (dateFormat) {
			try {
				parsed = dateFormat.parse(datestring);
			} catch (ParseException e) {
				parsed = null;
				new StringBuilder(datestring).append(" cant be parsed with ").append(dateFormat).toString();
			}
		}
		return parsed;
	}

}
