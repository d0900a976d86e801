package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * One reason a promoted course was rejected (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class RefuseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
