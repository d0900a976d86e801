package com.ixtavan.tianxiao.sal.organization.finance.dto.request;

import lombok.Data;

/**
 * A withdrawal of an org to its bound card, confirmed with the pay password.
 */
@Data
public class DrawCashRequest {
    private Long orgId;
    private Double money;
    private String password;
}
