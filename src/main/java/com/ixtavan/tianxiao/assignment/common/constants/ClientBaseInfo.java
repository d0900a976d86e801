package com.ixtavan.tianxiao.assignment.common.constants;

import java.io.Serializable;

import lombok.Data;

/**
 * The login user as DoorGod keeps it in its session cache (JSON); userId is the DoorGod user id.
 */
@Data
public class ClientBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long clientId;
    private Long orgId;
    private String userName;
    private Integer systemType;
    private Integer clientType;
    private Integer userRole;
}
