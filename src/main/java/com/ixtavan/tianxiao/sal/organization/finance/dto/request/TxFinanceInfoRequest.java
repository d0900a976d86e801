/*
 * Filter fields of the finance flow list: lists of operation, direction and pay-type codes, an
 * amount range, a time range and a search text.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.request;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Filters of the finance flow list.
 */
@Data
public class TxFinanceInfoRequest {
    private List<Integer> opType;
    private List<Integer> opTo;
    private List<Integer> payType;
    private Double startPrice;
    private Double endPrice;
    private Date startTime;
    private Date endTime;
    private String searchKey;
}
