package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import java.util.List;

import lombok.Data;

/**
 * A page of a month's commissions per broker: count of records, total of the cash amounts,
 * hasMore 0 when there is no further page.
 */
@Data
public class CommissionListDto {
    private Integer count;
    private Integer totalAmount;
    private Integer hasMore;
    private List<CommissionDto> list;
}
