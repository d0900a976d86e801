/*
 * Defines the selectable statistics periods, each pairing a numeric code, a display label and a
 * length in days. getByCode turns a code sent by a caller back into its period.
 */
package com.ixtavan.tianxiao.biz.wx.constant;

public enum StatisticType {
    /**
     * Codes run 0, 1, 2; days gives the window length, so THREE_MONTHS spans 90 days rather than
     * calendar months.
     */
    SEVEN_DAYS(0, "最近7天", 7),
    THIRTY_DAYS(1, "最近30天", 30),
    THREE_MONTHS(2, "最近3个月", 90),
    ;

    private int code;
    private String msg;
    private int days;

    StatisticType(int code, String msg, int days) {
        this.code = code;
        this.msg = msg;
        this.days = days;
    }

    public static StatisticType getByCode(Integer code) {
        StatisticType ret = null;
        if (code != null) {
            for (StatisticType value : StatisticType.values()) {
                // The null check above makes unboxing safe here; a code with no match leaves ret
                // null.
                if (value.getCode() == code) {
                    ret = value;
                    break;
                }
            }
        }
        return ret;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getDays() {
        return days;
    }
}
