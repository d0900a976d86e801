package com.ixtavan.tianxiao.sal.organization.dto.request;

import lombok.Data;

/**
 * A visitor (trial) account to create.
 */
@Data
public class TxVisitorRequest {
    private String mobile;
    private String password;
}
