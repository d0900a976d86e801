package com.ixtavan.tianxiao.points.common.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The login user as DoorGod keeps it in its session cache.
 */
@Data
public class ClientBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long clientId;
    private Long orgId;
    private String userName;
}
