package com.ixtavan.tianxiao.sal.organization.todo.constant;

/**
 * When a to-do reminds before its end time: value and the time before the end (ms).
 */
public enum RemindType {
    NO_REMIND(0, -1L, "不提醒"),
    ON_TIME(1, 0L, "准时"),
    FIVE_MINUTES_AHEAD(2, 5 * 60 * 1000L, "提前5分钟"),
    FIFTEEN_MINUTES_AHEAD(3, 15 * 60 * 1000L, "提前15分钟"),
    HALF_HOUR_AHEAD(4, 30 * 60 * 1000L, "提前30分钟"),
    ONE_HOUR_AHEAD(5, 60 * 60 * 1000L, "提前1小时"),
    ONE_DAY_AHEAD(6, 24 * 60 * 60 * 1000L, "提前1天"),
    TWO_DAY_AHEAD(7, 2 * 24 * 60 * 60 * 1000L, "提前2天");

    private final int value;
    private final long diff;
    private final String note;

    RemindType(int value, long diff, String note) {
        this.value = value;
        this.diff = diff;
        this.note = note;
    }

    public int getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    /** The time before the end of the type with this value (0 for an unknown value). */
    public static long getDiffByValue(int value) {
        for (RemindType type : values()) {
            if (type.value == value && type.diff >= 0) {
                return type.diff;
            }
        }
        return 0L;
    }

    /** The type whose reminder lies remindMinusEnd (remind time - end time, ms) from the end; else NO_REMIND. */
    public static RemindType getByDiff(long remindMinusEnd) {
        for (RemindType type : values()) {
            if (type.diff >= 0 && type.diff == -remindMinusEnd) {
                return type;
            }
        }
        return NO_REMIND;
    }
}
