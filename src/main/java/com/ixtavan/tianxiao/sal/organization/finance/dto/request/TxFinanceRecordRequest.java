package com.ixtavan.tianxiao.sal.organization.finance.dto.request;

import lombok.Data;

/**
 * The day (date set) or month of the finance summary of an org.
 */
@Data
public class TxFinanceRecordRequest {
    private Long orgId;
    private Integer year;
    private Integer month;
    private Integer date;
}
