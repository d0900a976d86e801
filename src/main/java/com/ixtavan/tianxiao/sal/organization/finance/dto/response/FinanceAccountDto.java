/*
 * Account balance summary with money amounts held as display strings, not numbers.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class FinanceAccountDto extends BaseDto {

	private String balance;// 账户余额
	private String freezeMoney;// 冻结金额
	private String withdrawMoney;// 可提现金额
	private String settleMoney;// 待结算金额
	private String signupMoney;// 报名金额
	private String assureMoney;// 担保金额
	/**
	 * Boxed Integer, so it stays null when not set.
	 */
	private Integer withdrawLeftTimes;// 提现剩下次数
	/**
	 * Defaults to the text "500,000" unless a setter replaces it.
	 */
	private String withdrawLimit = "500,000";// 提现额度上限
}
