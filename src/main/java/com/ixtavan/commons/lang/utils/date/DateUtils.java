/*
 * Date helpers; getToday truncates the current moment to midnight in the JVM's default time zone.
 */
package com.ixtavan.commons.lang.utils.date;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The start (00:00:00.000) of the current day. */
    public static Date getToday() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is used because HOUR is the 12-hour field, which would leave PM set, e.g.
        // 15:42 becomes 12:00 instead of 00:00.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
