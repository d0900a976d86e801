package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

/**
 * A course recommended in a block of a home-page template.
 */
@Data
public class OrgRecommendCourseList {
    private Integer courseId;
    private Integer courseType;
    private String name;
    private String cover;
    private Double price;
}
