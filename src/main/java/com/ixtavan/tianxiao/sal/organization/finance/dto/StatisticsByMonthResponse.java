package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * Sign-up income and refunds of one month.
 */
@Data
public class StatisticsByMonthResponse {
    private int year;
    private int month;
    private double count;
    private double refund;
}
