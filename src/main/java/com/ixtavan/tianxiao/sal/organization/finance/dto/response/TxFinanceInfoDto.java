/*
 * Holds one finance operation with its codes, text labels, amount and resulting balance; Lombok
 * @Data generates the accessors.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

import java.util.Date;

@Data
public class TxFinanceInfoDto extends BaseDto {
	private Date createTime;
	private String purchaseId;
	private Long courseId;
	private Integer opType;
	private String opTypeStr;
	private Integer payType;
	private String payTypeStr;
	private Integer opTo;
	private String opInfo;
	/**
	 * Boxed Double, so an absent amount stays null.
	 */
	private Double opMoney;
	private Double balance;
}
