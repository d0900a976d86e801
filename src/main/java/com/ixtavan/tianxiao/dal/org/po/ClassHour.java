package com.ixtavan.tianxiao.dal.org.po;

import lombok.Data;

/**
 * Lessons and minutes taught by a teacher (per course).
 */
@Data
public class ClassHour {

    private Long teacherId;

    private Long courseId;

    private Integer lessonCount;

    private Integer minutes;

}
