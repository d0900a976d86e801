/*
 * Two money figures for a student's signup, both starting at 0 so an unfilled response reports
 * zero rather than null.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class StudentSignupFinanceDto extends BaseDto {
    private Double studentBalance = 0D;
    private Double signupFreezeMoney = 0D;
}
