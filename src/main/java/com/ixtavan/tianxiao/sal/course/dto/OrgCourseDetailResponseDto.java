package com.ixtavan.tianxiao.sal.course.dto;

import lombok.Data;

/**
 * A course as the course pages list and show it: name, price, first teacher, cover and link.
 */
@Data
public class OrgCourseDetailResponseDto {
    private Long courseId;
    private Long number;
    private String name;
    private String price;
    private Integer courseType;
    private Integer chargeType;
    private Integer chargeUnit;
    private Integer courseCount;
    private Integer status;
    private String teacherName;
    /** Cover image url. */
    private String preface;
    private String link;
}
