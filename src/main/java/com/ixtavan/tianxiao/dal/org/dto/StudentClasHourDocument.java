package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

/**
 * Class-hour counters of a student in a course.
 */
@Data
public class StudentClasHourDocument {

    private Long userId;

    private Long courseId;

    private Long total;

    private Long finished;

    private Long leftCount;

    private Long totalArrangeTime;

    private Long kexiaoTime;

}
