package com.ixtavan.tianxiao.sal.push.dto;

import java.util.List;

import lombok.Data;

/**
 * The push platform's answer to a device list: code 1 on success.
 */
@Data
public class PushDeviceInfo {

    private int code;

    private String msg;

    private List<PushDeviceBindVo> data;
}
