/*
 * Static date helpers: formatting millisecond timestamps, checking whether instants fall on the
 * same calendar day, computing year-and-month gaps between yyyy-MM-dd strings, month lengths, star
 * sign by month and day, two-digit padding, and coarse elapsed-time buckets. getTimeDiff relies on
 * getMonth for raw month and year counts and then adjusts them by comparing month and day parts.
 * The other methods do not call one another. All calendar work uses Calendar.getInstance(), so
 * results follow the device's default time zone and locale.
 */
package x.dating.lib.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import x.dating.lib.model.EntryBean;

public class DateUtils {

    /**
     * Unit codes that calculateTime stores as the EntryBean key, telling which unit its value
     * counts.
     */
    public final static int DATE_TYPE_DAY = 1;
    public final static int DATE_TYPE_HOUR = 2;
    public final static int DATE_TYPE_MINUTE = 3;
    public final static int DATE_TYPE_SECONDS = 4;

    /**
     * Per-month cutoff day, indexed by month minus one. A day below the cutoff still belongs to
     * the sign at the same index in CONSTELLATION_ARR; a day at or above it belongs to the next
     * one.
     */
    private static final int[] CONSTELLATION_DAY_ARR = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen names so that index month (up to 12) is valid. The first and last entries match,
     * which lets late December wrap to the same sign as early January.
     */
    private static final String[] CONSTELLATION_ARR = new String[]{"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus",
            "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};

    /**
     * 将时间戳转换为时间
     */
    public static String timeStamp2Date(String timestampString, String formats) {
        // Blank input and the literal text "null" both yield an empty string. Any other text must
        // parse as a long count of milliseconds, or Long.valueOf throws NumberFormatException.
        if (TextUtils.isEmpty(timestampString) || timestampString.equals("null")) {
            return "";
        }
        String timeFormat = formats;
        // A null or empty pattern falls back to a full date-and-time pattern with seconds.
        if (formats == null || formats.isEmpty()) {
            timeFormat = "yyyy-MM-dd HH:mm:ss";
        }

        Long timestamp = Long.valueOf(timestampString);
        // A new SimpleDateFormat is built per call and formats in the default time zone and
        // locale.
        String date = new SimpleDateFormat(timeFormat).format(new Date(timestamp));

        return date;
    }

    /**
     * 判断是否为今天
     * <p>
     * 传入的 时间戳是精确到毫秒的
     *
     * @param day
     * @return true今天 false不是
     */
    public static boolean isToday(long day) {
        // Compares year, month and day-of-month of the given millisecond instant with the current
        // moment, both in the default time zone; only all three matching counts as today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);

        Calendar calendarToday = Calendar.getInstance();

        int mYear = calendar.get(Calendar.YEAR);
        int mYear2 = calendarToday.get(Calendar.YEAR);

        int mMonth = calendar.get(Calendar.MONTH);
        int mMonth2 = calendarToday.get(Calendar.MONTH);

        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mDay2 = calendarToday.get(Calendar.DAY_OF_MONTH);

        if (mYear == mYear2) {
            if (mMonth == mMonth2) {
                if (mDay == mDay2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 计算两个 yyyy-MM-dd 日期相差的年数和月数
     */
    public static int[] getTimeDiff(String time1, String time2){
        // Returns {years, months} between two yyyy-MM-dd strings, and {0, 0} on a ParseException.
        // Each input is read twice: SimpleDateFormat parses it into a Date for getMonth, and
        // splitting on '-' gives the month and day numbers that choose which adjustment branch
        // applies.
        int month1 = 0;
        int day1 = 0;
        int month2 = 0;
        int day2 = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date date1 = null;
        Date date2 = null;
        String[] time2Str = time2.split("-");
        String[] time1Str = time1.split("-");
        try {
            date1 = sdf.parse(time1);
            date2 = sdf.parse(time2);
            month1 = Integer.parseInt(time1Str[1]);
            day1 = Integer.parseInt(time1Str[2]);

            month2 = Integer.parseInt(time2Str[1]);
            day2 = Integer.parseInt(time2Str[2]);
        } catch (ParseException e) {
            e.printStackTrace();
            return new int[2];
        }

        // Every combination of month order and day order lands in exactly one branch below. Each
        // branch takes getMonth's total months modulo 12 as the months part and its calendar-year
        // gap, sometimes minus one, as the years part.
        int[] timeDiffArr = new int[2];

        // Example: month 1 day 15 and month 3 day 20, a year apart, give getMonth {14, 1}. diff[1]
        // is non-zero and 14 % 12 is 2, so the result is {1, 2}.
        if(month1 < month2 && day1 <= day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1] == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = diff[0] % 12;
            }else if(diff[0] % 12 == 0){
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = 0;
            }else{
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = diff[0] % 12;
            }
        }

        // When the first day is later in its month than the second, the last partial month is not
        // counted, hence the minus one on the months part.
        if(month1 < month2 && day1 > day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1] == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = diff[0] % 12 -1;
            }else if(diff[0] % 12 -1 == 0){
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = 0;
            }else{
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = diff[0] % 12 -1;
            }
        }else if(month1 == month2 && day1 > day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1]-1 == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = 11;
            }else if(diff[0] % 12 == 0){
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = 11;
            }else{
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = diff[0] % 12;
            }
        }else if(month1 == month2 && day1 <= day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1] == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = diff[0] % 12;
            }else if(diff[0] % 12 == 0){
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = 0;
            }else{
                timeDiffArr[0] = diff[1];
                timeDiffArr[1] = diff[0] % 12;
            }
        }else if(month1 > month2 && day1 < day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1]-1 == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = diff[0] % 12;
            }else if(diff[0] % 12 == 0){
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = 0;
            }else{
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = diff[0] % 12;
            }
        }else if(month1 > month2 && day1 >= day2){
            int[] diff = getMonth(date1, date2);
            if(diff[1]-1 == 0){
                timeDiffArr[0] = 0;
                timeDiffArr[1] = diff[0] % 12 - 1;
            }else if(diff[0] % 12 - 1 == 0){
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = 0;
            }else{
                timeDiffArr[0] = diff[1] - 1;
                timeDiffArr[1] = diff[0] % 12 - 1;
            }
        }


        return timeDiffArr;
    }

    /**
     * 获取两个时间差几个月 第一个值总共月份
     */
    public static int[] getMonth(Date date, Date date1) {

        // Orders the pair so that date is the earlier one. monthDiff[1] is the plain difference of
        // calendar years, and monthDiff[0] is the month count adjusted by the day-of-month checks
        // below.
        if (date.after(date1)) {
            Date temp = date;
            date = date1;
            date1 = temp;
        }

        int[] monthDiff = new int[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        // calendar2 is the later date plus one day, so its day-of-month being 1 means the later
        // date is the last day of its month.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date1);
        calendar2.add(Calendar.DATE, 1);


        int year = calendar1.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
        monthDiff[1] = year;

        // Raw month gap from the year and month fields alone, ignoring days.
        int month = year * 12 + calendar1.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
        // Starting on the 1st and ending on a month's last day spans whole months inclusively, so
        // one is added. Day 1 of month 0 to the last day of month 2 in the same year gives 2 + 1 =
        // 3.
        if(calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar2.get(Calendar.DAY_OF_MONTH) == 1){
            monthDiff[0] = month + 1;
            return monthDiff;
        }
        if(calendar.get(Calendar.DAY_OF_MONTH) != 1 && calendar2.get(Calendar.DAY_OF_MONTH) == 1){
            monthDiff[0] = month;
            return monthDiff;

        }
        if(calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar2.get(Calendar.DAY_OF_MONTH) != 1){
            monthDiff[0] = month;
            return monthDiff;
        }

        // Values below one become 0; other values pass through unchanged.
        month = month - 1 < 0 ? 0 : month;

        monthDiff[0] = month;
        return monthDiff;
    }


    /**
     * Takes a 1-based month. Setting day 1 and then rolling the date back by one wraps to the last
     * day of the same month without changing month or year, so a leap-year February gives 29.
     */
    public static int getDaysByYearMonth(int year, int month) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);

        int maxDate = calendar.get(Calendar.DATE);

        return maxDate;
    }

    /**
     * Month is 1-based and must be 1 to 12. Example: month 3, day 25 is not below cutoff 21, so
     * index 3 gives Aries; month 12, day 25 reaches the duplicate Capricorn at index 12.
     */
    public static String getConstellation(int month, int day) {
        return day < CONSTELLATION_DAY_ARR[month - 1] ? CONSTELLATION_ARR[month - 1] : CONSTELLATION_ARR[month];
    }

    /**
     * Pads single digits: 7 becomes "07", while 12 is returned as "12".
     */
    public static String fillZero(int num) {
        return (num < 10 ? "0" : "") + num;
    }

    /**
     * Drops one leading zero before parsing, so "08" gives 8. Text that does not parse as an int
     * gives 0.
     */
    public static int trimZero(String str_birthdayMonth) {
        int bMonth = 0;
        try {
            str_birthdayMonth = str_birthdayMonth.startsWith("0") ? str_birthdayMonth.substring(1) : str_birthdayMonth;
            bMonth = Integer.parseInt(str_birthdayMonth);
        } catch (NumberFormatException e) {
        }
        return bMonth;
    }

    /**
     * Picks the largest whole unit of time elapsed since the given millisecond instant. Example:
     * 90 minutes ago gives s 5400, min 90, hours 1 and days 0, so the key is DATE_TYPE_HOUR with
     * value 1. A future instant, or under one second elapsed, leaves key and value unset in the
     * returned bean.
     */
    public static EntryBean calculateTime(long time) {
        EntryBean entryBean = new EntryBean();
        long now = System.currentTimeMillis();
        long _time = now - time;
        if (_time >= 0) {
            long s = (_time / 1000);
            long min = s / 60;
            long hours = min / 60;
            long days = hours / 24;

            if(days>0){
                entryBean.setKey(DATE_TYPE_DAY);
                entryBean.setValue(days);
            }else if (hours>0){
                entryBean.setKey(DATE_TYPE_HOUR);
                entryBean.setValue(hours);
            }else if(min>0){
                entryBean.setKey(DATE_TYPE_MINUTE);
                entryBean.setValue(min);
            }else if(s>0){
                entryBean.setKey(DATE_TYPE_SECONDS);
                entryBean.setValue(s);
            }
        }
        return entryBean;
    }

    /**
     * True when both millisecond instants share year and day-of-year in the default time zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);

        if (calendar1.get(Calendar.YEAR)==calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }

        return false;
    }
}
