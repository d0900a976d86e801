package com.ixtavan.tianxiao.biz.erp.dto;

import com.ixtavan.tianxiao.util.date.TimeStamp;

import java.util.Calendar;
import java.util.Date;

/**
 * The start and end of a lesson: the day of the calendar at the two times of day (milliseconds 0).
 */
public class LessonTime {

    private final Date startTime;
    private final Date endTime;

    public LessonTime(Calendar day, TimeStamp start, TimeStamp end) {
        this.startTime = at(day, start);
        this.endTime = at(day, end);
    }

    private static Date at(Calendar day, TimeStamp time) {
        Calendar cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, time.getHour());
        cal.set(Calendar.MINUTE, time.getMinute());
        cal.set(Calendar.SECOND, time.getSecond());
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
}
