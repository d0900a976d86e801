/*
 * Data holder pairing an org's number and name with an Integer status flag recording whether the
 * org has a WeChat official account.
 */
package com.ixtavan.tianxiao.dal.commons;

import lombok.Data;

@Data
public class UnifiedWechatAccountConfigDto {
	
	private Long orgNumber;
	private String orgName;
	/** 是否开通了微信公众号 */
	private Integer wechatAccountStatus;
	
	/**
	 * Sets only the number and status, so orgName stays null until the setter is called.
	 */
	public static UnifiedWechatAccountConfigDto newInstance(Long orgNumber, Integer wechatAccountStatus) {
		UnifiedWechatAccountConfigDto dto = new UnifiedWechatAccountConfigDto();
		dto.setOrgNumber(orgNumber);
		dto.setWechatAccountStatus(wechatAccountStatus);
		return dto;
	}
	
	
}
