/*
 * Pairs a transfer record with its outgoing and incoming signup purchases and the money refunded.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TransferRefundListDto extends BaseDto{
	
	private Long transferInfoNumber;
	private Long transferRecordId;
	private Long outSignuppurchaseId;
	private Long inSignupPurchaseId;
	private Integer refundMoney;

}
