package com.ixtavan.tianxiao.sal.course.dto.response;

import lombok.Data;

import java.util.List;

/**
 * A teacher's class hours in a period: lessons, minutes, signed-in students, and per course.
 */
@Data
public class TeacherClassHourDto {
    private Long teacherId;
    private String teacherName;
    private String avatar;
    private Integer lessonCount;
    private Integer minutes;
    private Integer signCount = 0;
    private List<TeacherCourseDto> courses;
}
