package com.ixtavan.tianxiao.dal.solr.enums;

import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

/**
 * The time spans that list filters pick by code (follow-up, creation, enrolment time), each from the start of
 * its first day to the start of the day after its last day.
 */
public enum TimeType {
    TODAY(1, 0, 1),
    YESTERDAY(2, -1, 0),
    LAST_7_DAYS(3, -6, 1),
    LAST_30_DAYS(4, -29, 1),
    TOMORROW(5, 1, 2),
    NEXT_7_DAYS(6, 0, 7),
    THIS_WEEK(7, 0, 0),
    THIS_MONTH(8, 0, 0);

    private final int code;
    private final int fromDays;
    private final int toDays;

    TimeType(int code, int fromDays, int toDays) {
        this.code = code;
        this.fromDays = fromDays;
        this.toDays = toDays;
    }

    public int getCode() {
        return code;
    }

    /** The type of the code; null for null or an unknown code. */
    public static TimeType getTimeTypeByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (TimeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    /** The span as of now. */
    public TimeRange timeRange() {
        Date today = DateUtil.getStartOfDay(new Date());
        switch (this) {
            case THIS_WEEK:
                Date weekStart = DateUtil.getStartOfWeek();
                return new TimeRange(weekStart, DateUtil.getOffSetDate(weekStart, 7));
            case THIS_MONTH:
                return new TimeRange(DateUtil.getFirstDate(today), DateUtil.getNextMonthFirstDate(today));
            default:
                return new TimeRange(DateUtil.getOffSetDate(today, fromDays), DateUtil.getOffSetDate(today, toDays));
        }
    }
}
