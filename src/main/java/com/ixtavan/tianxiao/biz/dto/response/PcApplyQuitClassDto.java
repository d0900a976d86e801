/*
 * Adds the student's name, mobile, status, image and id, plus a list of refund records, to the
 * quit-class data. Lombok equality here compares only these added fields, not the inherited ones.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString()
public class PcApplyQuitClassDto extends ApplyQuitClassDto {

	private String studentName;
	private String studentMobile;
	private Integer studentStatus;
	private String studentImg;
	private Long studentId;
	private List<SignupRefundResponse> signupRefundList;
}
