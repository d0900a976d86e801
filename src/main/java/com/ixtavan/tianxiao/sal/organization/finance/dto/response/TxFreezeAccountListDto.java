/*
 * Same display fields as TxFinanceInfoAppDto plus purchase_id; Lombok @Data generates the
 * accessors.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TxFreezeAccountListDto extends BaseDto{
	
	private String payTime;
	
	private String opInfo;
	
	private String opMoney;
	
	private String payTypeStr;
	
	private String statusStr;
	
	/**
	 * Defaults to 0 when unset.
	 */
	private int status;
	
	private Long purchase_id;

}
