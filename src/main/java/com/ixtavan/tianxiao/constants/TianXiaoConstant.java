package com.ixtavan.tianxiao.constants;

import java.util.Calendar;

import org.apache.commons.lang3.time.FastDateFormat;

public class TianXiaoConstant {

    private TianXiaoConstant() {
    }

    /** First character of a random password. */
    public static final char[] LETTER_POOL = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    /** Later characters of a random password. */
    public static final char[] NUM_POOL = "0123456789".toCharArray();

    /** Latest date accepted for reminders and lessons: 2037-01-01 00:00:00. */
    public static final Calendar MAX_TIMESTAMP_CALEN = Calendar.getInstance();

    static {
        MAX_TIMESTAMP_CALEN.clear();
        MAX_TIMESTAMP_CALEN.set(2037, Calendar.JANUARY, 1, 0, 0, 0);
    }

    /** Thread-safe formats; format(Object) also takes a Long of epoch millis. */
    public static final FastDateFormat DAY_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
    public static final FastDateFormat MONTH_FORMAT = FastDateFormat.getInstance("yyyy-MM");
    public static final FastDateFormat DAY_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");
    public static final FastDateFormat TIME_MINUTE_FORMAT = FastDateFormat.getInstance("HH:mm");
}
