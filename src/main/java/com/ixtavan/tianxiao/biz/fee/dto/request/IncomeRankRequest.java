/*
 * Adds rankType and isTopRank to IncomeBaseRequest; the Lombok-generated equals and hashCode
 * ignore inherited fields.
 */
package com.ixtavan.tianxiao.biz.fee.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class IncomeRankRequest extends IncomeBaseRequest{
    private Integer rankType;
    private Integer isTopRank;
}
