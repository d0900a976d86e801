package com.ixtavan.tianxiao.sal.tuiguang.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * One entry of the discovery information (CourseAdvertiseService; no caller reads or fills its fields).
 */
@Data
public class DiscoveryResponseDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
