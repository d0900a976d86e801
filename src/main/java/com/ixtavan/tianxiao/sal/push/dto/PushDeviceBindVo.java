package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

/**
 * A device bound on the push platform: its user ("orgId" or "orgId_cascadeId"), id and type (IOS, ANDROID).
 */
@Data
public class PushDeviceBindVo {

    private String userId;

    private String deviceId;

    private String deviceType;
}
