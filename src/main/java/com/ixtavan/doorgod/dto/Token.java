package com.ixtavan.doorgod.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A DoorGod sign-on token as its cookie carries it (JSON, see utils.EncryptUtils).
 */
@Data
public class Token implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private Integer clientType;
    private Integer systemType;
    private Long orgId;
    private Long userId;
    private String userName;
    private Integer userRole;
    private Long timestamp;
    private String redirectUrl;
}
