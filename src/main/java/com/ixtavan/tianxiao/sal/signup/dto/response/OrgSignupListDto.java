/*
 * Response carrying a list of signup entries, plus counts and price totals for unpaid and unsigned
 * signups.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import java.util.List;

import lombok.Data;

@Data
public class OrgSignupListDto extends BaseDto{

	private int notPayNum;
	
	private double notPayPrice;
	
	private int notSignNum;
	
	private double notSignPrice;
	
	private List<OrgSingupInfoDto> list;
}
