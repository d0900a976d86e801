package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * An org's common promotion information (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class CommonInfoResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
