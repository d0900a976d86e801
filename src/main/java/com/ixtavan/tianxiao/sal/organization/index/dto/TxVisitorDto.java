package com.ixtavan.tianxiao.sal.organization.index.dto;

import java.util.Date;

import lombok.Data;

/**
 * A visitor (trial) account as listed.
 */
@Data
public class TxVisitorDto {
    private Integer id;
    private String mobile;
    private Integer status;
    private Date createTime;
}
