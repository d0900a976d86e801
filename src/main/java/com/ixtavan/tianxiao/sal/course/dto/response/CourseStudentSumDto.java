package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

/**
 * A student of a course with lesson totals.
 */
@Data
public class CourseStudentSumDto {
    private Long studentId;
    private String name;
    private String avatarUrl;
    private Integer totalLessons;
    private Integer finishLessons;
    private Integer leftLessons;
    private Integer signedLessons;
}
