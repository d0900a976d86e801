/*
 * Carries a times-card refund request: the student and signup record affected, the amount both as
 * yuan and as fen, the fee, the courses and whether they go to storage.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class TimesCardRefundRequest extends BaseDto{
	
	private Long orgId;
	
	private Integer cascadeId;
	
	private Long studentId;
	
	private Long userId;
	
	//退费的那条报名记录id,即需要退费记录的id
	private Long signupPurchaseId;
	
	//退费的金额(元)
	private Double refundMoney;
	
	//退费的金额(分)
	private Long refundMoneyLong;
	
	//手续费(分)
	private Long refundFee;
	
	//退费的课程id，用逗号隔开
	private String storageIds;
	
	//退费备注
	private String remark;
	
	//放入仓库为1，否则以及退费为0
	private Integer refundType;

}
