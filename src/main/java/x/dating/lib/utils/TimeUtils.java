package x.dating.lib.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Month names by Calendar.MONTH (January is 0).
     */
    public static final String[] MONTHS_ARRAY = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Time beside a chat message: "14:05" today, "Yesterday 14:05", "Mar 7 14:05" earlier this
     * year and "Mar 7, 2023 14:05" before.
     */
    public static String transformTimeInside(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String time = String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        int daysAgo = daysAgo(calendar);
        if (daysAgo == 0) {
            return time;
        }
        if (daysAgo == 1) {
            return "Yesterday " + time;
        }
        return formatDay(calendar) + " " + time;
    }

    /**
     * Time of a conversation's last message in the list: "14:05" today, "Yesterday", "Mar 7"
     * earlier this year and "Mar 7, 2023" before.
     */
    public static String transformTimeOutSide(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int daysAgo = daysAgo(calendar);
        if (daysAgo == 0) {
            return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        if (daysAgo == 1) {
            return "Yesterday";
        }
        return formatDay(calendar);
    }

    /**
     * Calendar days between the date and today: 0 today, 1 yesterday; negative for a later day.
     */
    private static int daysAgo(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        clearTime(day);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        // Rounded, as a day with a daylight saving change is 23 or 25 hours long.
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static String formatDay(Calendar calendar) {
        String day = MONTHS_ARRAY[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH);
        if (calendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            day += ", " + calendar.get(Calendar.YEAR);
        }
        return day;
    }
}
