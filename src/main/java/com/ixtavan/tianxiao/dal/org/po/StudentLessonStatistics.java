package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.enums.StudentCourseStatus;

import lombok.Data;

/**
 * Lesson counters of a student in a course.
 */
@Data
public class StudentLessonStatistics {

    private Long id;

    private Long orgId;

    private Long userId;

    private Long courseId;

    private Long totalCount;

    private Long finishedCount;

    private Long leftCount;

    private Long totalTime;

    private Long finishedTime;

    private Long leftTime;

    private Long totalArrangeTime;

    private Long kexiaoTime;

    private Integer studentLessonStatus;

    /**
     * Whether the student's enrolment in the course is in the NORMAL status.
     */
    public boolean isNormalCourse() {
        return studentLessonStatus != null && studentLessonStatus == StudentCourseStatus.NORMAL.getCode();
    }
}
