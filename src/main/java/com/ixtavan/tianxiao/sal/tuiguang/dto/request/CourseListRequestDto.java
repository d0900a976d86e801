package com.ixtavan.tianxiao.sal.tuiguang.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * The query of a promoted-course list (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class CourseListRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
