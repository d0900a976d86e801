/*
 * One row of a course listing, giving prior, page views, transform count, star and type for each
 * course number; all fields are boxed and may be null.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class CourseListResponseDto implements Serializable {

    private static final long serialVersionUID = -215324881462280512L;

    private Integer prior;

    private String courseName;

    private Integer pv;

    private Integer transform;

    private Integer star;

    private Integer type;

    private Long courseNumber;
}
