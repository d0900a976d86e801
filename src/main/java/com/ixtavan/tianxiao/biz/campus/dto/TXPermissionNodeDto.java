package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;

/**
 * One permission of an account: its code (tx_permission.code), name and whether the account has it (pType).
 */
@Data
public class TXPermissionNodeDto {
    private Long code;
    private String name;
    private Integer type;
}
