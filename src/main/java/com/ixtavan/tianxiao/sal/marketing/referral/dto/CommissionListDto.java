package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A page of a month's commissions per broker: count of records, total of the cash amounts,
 * hasMore 1 until the service answers a page past the end with 0 (an empty list unless set).
 */
@Data
public class CommissionListDto {
    private Integer count;
    private Integer totalAmount;
    private Integer hasMore = 1;
    private List<CommissionDto> list = new ArrayList<>();
}
