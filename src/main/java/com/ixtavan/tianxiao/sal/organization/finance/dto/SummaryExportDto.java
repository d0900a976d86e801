/*
 * Summary export totals as a Lombok @Data bean, where count is an int and the amounts are doubles.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SummaryExportDto extends BaseDto{
    private int count;
    private double countPrice;
    private double poundage;
    private double profit;
}
