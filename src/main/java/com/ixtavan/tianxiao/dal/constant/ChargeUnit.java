/*
 * Maps charge unit codes and labels to constants, returning BY_OTHER for any unmatched code or
 * label, and sets the three duration units apart from the per-times unit.
 */
package com.ixtavan.tianxiao.dal.constant;

import java.util.Arrays;
import java.util.List;

/**
 * How a course is charged: by times, or by duration (hour, half hour, minute).
 */
public enum ChargeUnit {
    BY_OTHER(-1, "其他"),
    BY_TIMES(1, "按次"),
    BY_HOUR(2, "按小时"),
    BY_HALF_HOUR(3, "按半小时"),
    BY_MINUTE(4, "按分钟");

    private Integer code;
    private String desc;

    ChargeUnit(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Compares with unit.code.equals(code), so a null code matches nothing and gives BY_OTHER;
     * e.g. 3 gives BY_HALF_HOUR, 7 gives BY_OTHER.
     */
    public static ChargeUnit getByCode(Integer code) {
        for (ChargeUnit unit : values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        return BY_OTHER;
    }

    /**
     * Exact string match on the label; a null or unknown label also gives BY_OTHER.
     */
    public static ChargeUnit getByDesc(String desc) {
        for (ChargeUnit unit : values()) {
            if (unit.desc.equals(desc)) {
                return unit;
            }
        }
        return BY_OTHER;
    }

    /** Charged by duration: hour, half hour or minute. */
    public static boolean isByTime(Integer code) {
        // A null code returns false before any equals call; codes 2, 3 and 4 give true, while 1
        // and -1 give false.
        return code != null && (code.equals(BY_HOUR.code) || code.equals(BY_HALF_HOUR.code) || code.equals(BY_MINUTE.code));
    }

    public static boolean isByDuration(Integer code) {
        return isByTime(code);
    }

    public static boolean isByTimes(Integer code) {
        // equals is called on the constant's code, so a null argument gives false rather than an
        // exception.
        return BY_TIMES.code.equals(code);
    }

    public static List<Integer> listByTimeCode() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(BY_HOUR.code, BY_HALF_HOUR.code, BY_MINUTE.code);
    }

    public static List<Integer> listByTimesCode() {
        return Arrays.asList(BY_TIMES.code);
    }
}
