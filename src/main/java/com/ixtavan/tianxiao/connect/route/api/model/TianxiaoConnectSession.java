package com.ixtavan.tianxiao.connect.route.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * A client's long connection: the user ("orgId" or "orgId_cascadeId") and the device it runs on.
 */
@Data
public class TianxiaoConnectSession implements Serializable {

    private static final long serialVersionUID = 7186310425546339283L;

    private String userId;
    private String deviceId;
    private String deviceType;
}
