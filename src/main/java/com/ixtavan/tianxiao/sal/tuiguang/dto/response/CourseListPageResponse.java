package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * One page of promoted courses (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class CourseListPageResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
