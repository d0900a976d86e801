package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

/**
 * The device whose push binding ends.
 */
@Data
public class BindInfo {

    private String deviceId;

    private String appId;
}
