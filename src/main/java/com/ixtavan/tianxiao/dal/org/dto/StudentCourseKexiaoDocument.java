/*
 * Per-student, per-course counters extending BaseDto, with accessors generated by Lombok @Data.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class StudentCourseKexiaoDocument extends BaseDto{

    private Long studentId;
    private Long courseId;

    /**
     * These counters start at zero, so a new instance holds no nulls for them.
     */
    private Long finishCount = 0l;
    private Long normalCount = 0l;

    private Long finishTime = 0l;
    private Long normalTime = 0l;

    private Long finishMoney = 0l;

}
