/*
 * Holds one finance entry for app display, with time and amount already as strings.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxFinanceInfoAppDto extends BaseDto{
	
	private String payTime;
	
	private String opInfo;
	
	private String opMoney;
	
	private String payTypeStr;
	
	private String statusStr;
	
	/**
	 * Primitive, so an unset status reads as 0, not null.
	 */
	private int status;

}
