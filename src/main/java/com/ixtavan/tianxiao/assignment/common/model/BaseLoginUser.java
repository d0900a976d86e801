package com.ixtavan.tianxiao.assignment.common.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The current user of the assignment sub-system. id and userId are the DoorGod user id, clientId the
 * DoorGod client; clientType says homework (1) or exam (2).
 */
@Data
public class BaseLoginUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long clientId;
    private Long userId;
    private Long orgId;
    private String userName;
    private Integer systemType;
    private Integer clientType;
    private Integer userRole;
}
