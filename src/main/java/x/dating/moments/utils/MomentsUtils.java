/*
 * Formats a millisecond timestamp as a two-digit day and short English month name, adding the year
 * only when it differs from the current year in the default calendar and time zone.
 */
package x.dating.moments.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MomentsUtils {

    public static String getFormatTimeStr(long timestamp) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        int year;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        year = cal.get(Calendar.YEAR);

        String pattern = "dd MMM";
        // A timestamp from any other year, past or future, gets the four-digit year added, so the
        // short form is only used within the current year.
        if (currentYear != year) {
            pattern = "dd MMM yyyy";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return sdf.format(new Date(timestamp));
    }


}
