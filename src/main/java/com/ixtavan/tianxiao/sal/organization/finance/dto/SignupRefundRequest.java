/*
 * Carries the input for a signup refund as a Lombok @Data bean, with generated accessors, equals,
 * hashCode and toString.
 */
package com.ixtavan.tianxiao.sal.organization.finance.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SignupRefundRequest extends BaseDto {
	private Long            signupPurchaseId;
	private Long            courseId;
	private Double          refundMoney;
	/**
	 * The ids are held as one String, and this class does no splitting.
	 */
	private String          storageIds;
	private String          delIds;
	private Long            userId;
	private String          remark;
	private Integer         refundType;
}
