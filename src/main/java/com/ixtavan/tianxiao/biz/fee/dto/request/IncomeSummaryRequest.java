/*
 * Adds orderKey, orderType, rankType and orgIds to IncomeBaseRequest; the Lombok-generated equals
 * and hashCode compare only these four fields.
 */
package com.ixtavan.tianxiao.biz.fee.dto.request;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class IncomeSummaryRequest extends IncomeBaseRequest{
    private String orderKey;
    private Integer orderType;
    private Integer rankType;
    private List<Long> orgIds;
}
