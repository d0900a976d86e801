package com.ixtavan.tianxiao.sal.course.dto.request;

import lombok.Data;

import java.util.Date;

/**
 * The period (epoch milliseconds) and optionally the teacher of a class-hour query.
 */
@Data
public class TeacherClassHourRequestDto {
    private Long teacherId;
    private Long startTime;
    private Long endTime;

    public Date getStartTimeDate() {
        return startTime == null ? null : new Date(startTime);
    }

    public Date getEndTimeDate() {
        return endTime == null ? null : new Date(endTime);
    }
}
