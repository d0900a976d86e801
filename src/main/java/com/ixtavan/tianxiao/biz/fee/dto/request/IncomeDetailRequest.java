/*
 * Adds orgIds and purchaseType (0 unless set) to IncomeBaseRequest; the Lombok-generated equality
 * ignores inherited fields.
 */
package com.ixtavan.tianxiao.biz.fee.dto.request;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class IncomeDetailRequest extends IncomeBaseRequest{

    private List<Long> orgIds;

    private Integer purchaseType = 0;

}
