package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

/**
 * Enrolment status and contracted lesson count of a student in a course.
 */
@Data
public class StudentClassHourStatusDocument {

    private Long userId;

    private Long courseId;

    private Integer status;

    private Integer lessonCount;

    private Integer chargeUnit;

}
