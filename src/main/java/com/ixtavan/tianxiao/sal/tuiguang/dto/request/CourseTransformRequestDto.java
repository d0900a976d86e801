/*
 * Holds the type and course number for a course transform-data query.
 */
package com.ixtavan.tianxiao.sal.tuiguang.dto.request;

import lombok.Data;

@Data
public class CourseTransformRequestDto {

    private int type;

    private long courseNumber;
}
