package com.ixtavan.tianxiao.sal.marketing.referral.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A page of a month's commissions per broker: count of records, total of the cash amounts,
 * hasMore 0 when there is no further page (0 and an empty list unless the service sets them).
 */
@Data
public class CommissionListDto {
    private Integer count;
    private Integer totalAmount;
    private Integer hasMore = 0;
    private List<CommissionDto> list = new ArrayList<>();
}
