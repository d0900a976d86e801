package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * One course category of the promotion (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class CategoryListResponseDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
