package com.ixtavan.tianxiao.sal.organization.finance.dto;

import lombok.Data;

/**
 * A year, a month of it, and optionally a day of the month.
 */
@Data
public class SignupDateRequest {
    private Integer year;
    private Integer month;
    private Integer date;
}
