/*
 * Holds the login account and login device totals for one org.
 */
package com.ixtavan.tianxiao.dal.export.dto;

import lombok.Data;

@Data
public class LogStatisticDto {
    private Integer loginAccountTotal;
    private Integer loginDeviceTotal;
}
