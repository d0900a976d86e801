/*
 * Carries a course number and int type for a course-detail lookup; Lombok generates accessors,
 * equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class CourseDetailRequestDto implements Serializable {
    private static final long serialVersionUID = 3234985041364434262L;

    private long courseNumber;

    private int type;
}
