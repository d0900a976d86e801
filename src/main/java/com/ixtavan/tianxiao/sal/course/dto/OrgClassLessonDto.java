package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

/**
 * A lesson of a class as text: number, date, weekday and times.
 */
@Data
public class OrgClassLessonDto {
    private Integer number;
    private String date;
    private String week;
    private String startTime;
    private String endTime;
}
