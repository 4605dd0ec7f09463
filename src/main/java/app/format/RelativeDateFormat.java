/*
 * Formats a date as relative text built from localized string resources, measured back from the
 * current time. format shows the full date for three or more days, and otherwise days, hours or
 * minutes ago. Parsing is not supported.
 */
package app.format;

import android.content.Context;

import app.util.StringUtils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import jp.quatenex.welsalio.android.viewer.R;

public class RelativeDateFormat extends DateFormat {
    public Context context;

    public RelativeDateFormat(Context context) {
        this.context = context;
    }

    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        // Elapsed milliseconds; hour counts whole hours in total, while minute counts only the
        // minutes past the last whole hour. Example: 90 minutes gives day 0 and hour 1, so the
        // hours-ago text shows 1.
        long time = Calendar.getInstance().getTime().getTime() - date.getTime();
        int day = (int) (time / 86400000);
        int hour = (int) (time / 3600000);
        int minute = (int) ((time % 3600000) / 60000);
        String f;
        if (day >= 3) {
            // getYear counts from 1900, so subtracting 100 gives years since 2000; month and day
            // are zero-padded to two digits.
            f = this.context.getString(R.string.date_format_full).replaceFirst("%Y", String.valueOf(date.getYear() - 100));
            int month = date.getMonth() + 1;
            f = f.replaceFirst("%M", month < 10 ? StringUtils.builderOf("0").append(String.valueOf(month)).toString() : String.valueOf(month));
            int d = date.getDate();
            f = f.replaceFirst("%D", d < 10 ? StringUtils.builderOf("0").append(String.valueOf(date.getDate())).toString() : String.valueOf(date.getDate()));
        } else if (day >= 1) {
            f = this.context.getString(R.string.date_format_days_ago).replaceFirst("%N", String.valueOf(day));
        } else if (hour >= 1) {
            f = this.context.getString(R.string.date_format_hours_ago).replaceFirst("%N", String.valueOf(hour));
        } else {
            // Under one minute, and for future dates (which give a negative difference), the count
            // shows 1.
            f = this.context.getString(R.string.date_format_minutes_ago).replaceFirst("%N", minute >= 1 ? String.valueOf(minute) : String.valueOf(1));
        }
        buffer.append(f);
        return buffer;
    }

    public Date parse(String string, ParsePosition position) {
        throw new UnsupportedOperationException();
    }
}
