package com.ixtavan.tianxiao.biz.erp.enums;

import com.ixtavan.tianxiao.util.date.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * How lessons repeat when a course's lessons are scheduled in one go.
 */
public enum RepeatUnit {
    /** One lesson, on the start day. */
    NONE(0),
    /** repeatCount lessons, every repeatRange days from the start day. */
    DAY(1),
    /**
     * repeatCount lessons on the week days listed in weekDays ("1,3,5", 1 Monday … 7 Sunday; blank: the
     * start day's week day), every repeatRange weeks from the start day's week.
     */
    WEEK(2),
    /** One lesson on each day listed in calendarDays ("yyyy-MM-dd,yyyy-MM-dd"). */
    CUSTOM(3);

    private final int code;

    RepeatUnit(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The unit of a code; null for null or an unknown code. */
    public static RepeatUnit getByCode(Integer code) {
        if (code != null) {
            for (RepeatUnit unit : values()) {
                if (unit.code == code) {
                    return unit;
                }
            }
        }
        return null;
    }

    /**
     * The lesson days (at 00:00) this unit gives from startDay.
     */
    public List<Calendar> getAvaliableDays(Date startDay, Integer repeatCount, Integer repeatRange, String weekDays,
            String calendarDays) {
        List<Calendar> days = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.setTime(DateUtil.getStartOfDay(startDay));
        int count = repeatCount == null || repeatCount < 1 ? 1 : repeatCount;
        int range = repeatRange == null || repeatRange < 1 ? 1 : repeatRange;
        switch (this) {
            case DAY:
                for (int i = 0; i < count; i++) {
                    Calendar day = (Calendar) start.clone();
                    day.add(Calendar.DAY_OF_MONTH, i * range);
                    days.add(day);
                }
                break;
            case WEEK:
                Set<Integer> weekDaySet = new HashSet<>();
                if (StringUtils.isNotBlank(weekDays)) {
                    for (String weekDay : weekDays.split(",")) {
                        weekDaySet.add(Integer.valueOf(weekDay.trim()));
                    }
                } else {
                    weekDaySet.add(weekDay(start));
                }
                if (Collections.disjoint(weekDaySet, Arrays.asList(1, 2, 3, 4, 5, 6, 7))) {
                    throw new IllegalArgumentException("上课星期不正确:" + weekDays);
                }
                Calendar day = (Calendar) start.clone();
                // the Monday of the start day's week; weeks are counted from it
                Calendar monday = (Calendar) start.clone();
                monday.add(Calendar.DAY_OF_MONTH, 1 - weekDay(start));
                while (days.size() < count) {
                    long weekIndex = (day.getTimeInMillis() - monday.getTimeInMillis() + 12 * 3600 * 1000L)
                            / (7 * 24 * 3600 * 1000L);
                    if (weekIndex % range == 0 && weekDaySet.contains(weekDay(day))) {
                        days.add((Calendar) day.clone());
                    }
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                break;
            case CUSTOM:
                if (StringUtils.isNotBlank(calendarDays)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    for (String dayStr : calendarDays.split(",")) {
                        Calendar custom = Calendar.getInstance();
                        try {
                            custom.setTime(format.parse(dayStr.trim()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException("课节日期格式不正确:" + dayStr);
                        }
                        days.add(custom);
                    }
                }
                break;
            default:
                days.add(start);
        }
        return days;
    }

    /** 1 Monday … 7 Sunday */
    private static int weekDay(Calendar cal) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }
}
