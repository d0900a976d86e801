package com.ixtavan.tianxiao.points.common.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The current user of the points sub-system: clientId is the DoorGod client (the org's points client), userId
 * the DoorGod user id of the operator, orgId the org.
 */
@Data
public class BaseLoginUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long clientId;
    private long userId;
    private long orgId;
    private String userName;
}
