package com.ixtavan.tianxiao.biz.erp.dto.request;

import com.ixtavan.tianxiao.biz.erp.enums.RepeatUnit;

import java.util.Collection;

import lombok.Data;

/**
 * Lessons to schedule for a course (app form): the lesson times are HH:mm, the days follow the repeat
 * settings (see RepeatUnit).
 */
@Data
public class AddCourseLessonRequestDto {

    private Long courseId;
    private String lessonName;
    private String startTime;
    private String endTime;
    private Long roomId;
    private Long teacherId;
    private Collection<Long> studentIds;
    private RepeatUnit repeatUnit;
    private Integer repeatCount;
    private Integer repeatRange;
    private String weekDays;
    private String calendarDays;
}
