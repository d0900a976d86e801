package com.ixtavan.tianxiao.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date helpers shared by the parts. Formatters return null for a null date; "day" bounds are local time.
 */
public final class DateUtil {

    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final String ALL_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] CHINESE_WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    /** 2038-01-01 00:00:00 local time: the upper bound of a MySQL TIMESTAMP column. */
    private static final long MAX_TIMESTAMP = getDateByDay(2038, 1, 1).getTime();

    private DateUtil() {
    }

    // ---------- formatting ----------

    public static String getStrByDateFormate(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }

    /** yyyy-MM-dd */
    public static String getStrByDate(Date date) {
        return getStrByDateFormate(date, DAY_FORMAT);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getAllDayStr(Date date) {
        return getStrByDateFormate(date, ALL_FORMAT);
    }

    /** yyyyMMdd */
    public static String getDayStr(Date date) {
        return getStrByDateFormate(date, "yyyyMMdd");
    }

    /** Time shown for a payment: yyyy-MM-dd HH:mm. */
    public static String getPayTime(Date date) {
        return getStrByDateFormate(date, "yyyy-MM-dd HH:mm");
    }

    /** Current month as yyyyMM. */
    public static String getCurrentYM() {
        return getStrByDateFormate(new Date(), "yyyyMM");
    }

    /** Month of the given epoch milliseconds as yyyyMM. */
    public static String getCurrentYM(long time) {
        return getStrByDateFormate(new Date(time), "yyyyMM");
    }

    /** Current month number, 1 to 12. */
    public static int getThisMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** 0 = Sunday, 1 = Monday ... 6 = Saturday. */
    public static Integer getWeekDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** 一 ... 六, 日 (Sunday). */
    public static String getChineseWeekDay(Date date) {
        return CHINESE_WEEK_DAYS[getWeekDay(date)];
    }

    /** Minutes as hours and minutes, e.g. 90 gives "1小时30分钟", 60 gives "1小时", 20 gives "20分钟". */
    public static String minutesToHourStr(Integer minutes) {
        if (minutes == null) {
            return null;
        }
        int hours = minutes / 60;
        int rest = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(hours).append("小时");
        }
        if (rest != 0 || hours == 0) {
            sb.append(rest).append("分钟");
        }
        return sb.toString();
    }

    /** Minutes as HH:mm, e.g. 90 gives "01:30", 1505 gives "25:05". */
    public static String minutesToHHmmStr(Long minutes) {
        if (minutes == null) {
            return null;
        }
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---------- parsing ----------

    /** Parses text with the given pattern; null for blank or unparsable text. */
    public static Date getStrToDate(String format, String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", else "yyyy-MM-dd" (unpadded fields such as "2024-3-5" are accepted). */
    public static Date getDateByStr(String str) {
        Date date = getStrToDate(ALL_FORMAT, str);
        return date != null ? date : getStrToDate(DAY_FORMAT, str);
    }

    // ---------- building ----------

    /** Start of the given day; month 1 to 12. */
    public static Date getDateByDay(Integer year, Integer month, Integer day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    /** First day of the month, 00:00; month 1 to 12. */
    public static Date getDateByYearMonth(Integer year, Integer month) {
        return getDateByDay(year, month, 1);
    }

    /** Last day of the month, 00:00; month 1 to 12. */
    public static Date endDateByYearMonth(Integer year, Integer month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDateByDay(year, month, 1));
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /** Today, 00:00. */
    public static Date getCurrentDate() {
        return getStartOfDay(new Date());
    }

    /** Start of the day that is the given number of days from today. */
    public static Date getDayDiff(int days) {
        return getStartOfDay(addDay(new Date(), days));
    }

    // ---------- arithmetic ----------

    public static Date addDay(Date date, int days) {
        return getDiffDateTime(date, days, Calendar.DATE);
    }

    /** The date moved by the given number of days, time of day kept. */
    public static Date getDiffDateTime(Date date, int days) {
        return getDiffDateTime(date, days, Calendar.DATE);
    }

    /** The date moved by amount units of the Calendar field. */
    public static Date getDiffDateTime(Date date, int amount, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    public static Date getOffSetDate(Date date, int days) {
        return getDiffDateTime(date, days, Calendar.DATE);
    }

    /** The date plus the given minutes. */
    public static Date getDiffMinute(Date date, Integer minutes) {
        return getDiffDateTime(date, minutes, Calendar.MINUTE);
    }

    /** Whole minutes between the two times, whichever comes first. */
    public static int getMinuteDiff(Date start, Date end) {
        return (int) Math.abs((end.getTime() - start.getTime()) / 60000L);
    }

    /** Calendar days from start's day to end's day (negative when end's day is earlier). */
    public static int getDateDiff(Date start, Date end) {
        Calendar from = Calendar.getInstance();
        from.setTime(getStartOfDay(start));
        Calendar to = Calendar.getInstance();
        to.setTime(getStartOfDay(end));
        // Adding the zone offsets makes days across a daylight-saving change count as whole days.
        long fromMs = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
        long toMs = to.getTimeInMillis() + to.get(Calendar.ZONE_OFFSET) + to.get(Calendar.DST_OFFSET);
        return (int) ((toMs - fromMs) / 86400000L);
    }

    /** Each day from start's day to end's day, both included, at 00:00. */
    public static List<Date> getDateBetween(Date start, Date end) {
        List<Date> dates = new ArrayList<>();
        Date day = getStartOfDay(start);
        Date last = getStartOfDay(end);
        while (!day.after(last)) {
            dates.add(day);
            day = addDay(day, 1);
        }
        return dates;
    }

    // ---------- bounds ----------

    public static Date getStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Start of the day with the milliseconds cleared too. */
    public static Date getStartOfDayAccurateToMillSeconde(Date date) {
        return getStartOfDay(date);
    }

    /** 23:59:59 of the given day. */
    public static Date getEndOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Monday 00:00 of the current week. */
    public static Date getStartOfWeek() {
        Date today = getStartOfDay(new Date());
        int weekDay = getWeekDay(today);
        return addDay(today, weekDay == 0 ? -6 : 1 - weekDay);
    }

    /** Sunday 23:59:59 of the current week. */
    public static Date getEndOfWeek() {
        return getEndOfWeek(new Date());
    }

    /** Sunday 23:59:59 of the week (Monday to Sunday) holding the date. */
    public static Date getEndOfWeek(Date date) {
        int weekDay = getWeekDay(date);
        return getEndOfDay(addDay(date, weekDay == 0 ? 0 : 7 - weekDay));
    }

    /** First day of the date's month, 00:00. */
    public static Date getFirstDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getStartOfDay(date));
        cal.set(Calendar.DATE, 1);
        return cal.getTime();
    }

    /** First day of the month after the date's month, 00:00. */
    public static Date getNextMonthFirstDate(Date date) {
        return getDiffDateTime(getFirstDate(date), 1, Calendar.MONTH);
    }

    /** First day of the month before the date's month, 00:00. */
    public static Date getLastMonthFirstDate(Date date) {
        return getDiffDateTime(getFirstDate(date), -1, Calendar.MONTH);
    }

    /** First day of the current month, 00:00. */
    public static Date getStartOfMonth() {
        return getFirstDate(new Date());
    }

    /** Last day of the current month, 23:59:59. */
    public static Date getEndOfMonth() {
        return getEndOfDay(addDay(getNextMonthFirstDate(new Date()), -1));
    }

    // ---------- comparing ----------

    public static boolean isToday(Date date) {
        return date != null && getStrByDate(date).equals(getStrByDate(new Date()));
    }

    /** Whether the first date is before the second. */
    public static boolean compare(Date first, Date second) {
        return first.before(second);
    }

    /** Comparator order of two dates; nulls first. */
    public static int dateCompare(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareTo(second);
    }

    /** Whether the epoch milliseconds fit a TIMESTAMP column (before 2038-01-01); null is allowed. */
    public static boolean validateTimestamp(Long time) {
        return time == null || time < MAX_TIMESTAMP;
    }

    /** The Unix time (seconds) of the date; null for null. */
    public static Long date2UnixTimestamp(Date date) {
        return date == null ? null : date.getTime() / 1000;
    }
}
