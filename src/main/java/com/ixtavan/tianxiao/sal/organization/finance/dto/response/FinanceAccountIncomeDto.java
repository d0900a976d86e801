/*
 * Income totals per day, week, month and overall, kept as strings; unlike its siblings it does not
 * extend BaseDto.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import lombok.Data;

@Data
public class FinanceAccountIncomeDto {

	private String incomeToday;// 今日收入
	private String incomeWeek;// 本周收入 
	private String incomeMonth;// 本月收入 
	private String income;// 总收入 
}
