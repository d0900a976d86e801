package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

/**
 * A course's charge info entered afterwards (补录): charge type, price, class size and lesson count.
 */
@Data
public class SupplementCourseInfoDto {
    private Long courseId;
    private Integer chargeType;
    private Double coursePrice;
    private Double price;
    private Integer maxStudent;
    private Integer totalLessons;
    private Integer freq;
}
