/*
 * Pairs a lesson id with a student count, which defaults to zero.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

@Data
public class LessonStudentDto {
    private Long lessonId;
    private int studentCount;
}
