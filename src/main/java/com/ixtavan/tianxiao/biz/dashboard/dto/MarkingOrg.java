/*
 * Adapts an organization to the MsgUser shape used by push messaging. The role is fixed to ORG,
 * the number comes from the constructor and the cascade id is the sub-account id. An instance is
 * built from an org id and number, and a sub-account can then be supplied through its setter.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;

public class MarkingOrg implements MsgUser {
	private Long orgId;
	private Long orgNumber;
	private MsgUserRole consultType;
	private String mobile;
	private String name;
	private int intensionLevel;
	private Long subAccountId;
	
	public MarkingOrg(Long orgId, Long orgNumber) {
		this.orgId = orgId;
		this.orgNumber = orgNumber;
	}

	@Override
	public Long getUserId() {
		return null;
	}

	@Override
	public Long getNumber() {
		return orgNumber;
	}

	@Override
	public UserRoleEnum getRole() {
		return UserRoleEnum.ORG;
	}

	@Override
	public MsgUserRole getMsgUserRole() {
		return null;
	}

	@Override
	public int getIntentLevel() {
		return 0;
	}

	@Override
	public String getMobile() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Returns the value passed to setSubAccountId, or null if that setter has not been called.
	 */
	@Override
	public Long getCascadeId() {
		return subAccountId;
	}
	public void setSubAccountId(Long subAccountId) {
		this.subAccountId=subAccountId;
	}

	public void setConsultType(MsgUserRole consultType) {
		this.consultType = consultType;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setIntensionLevel(int intensionLevel) {
		this.intensionLevel = intensionLevel;
	}
	
	
}
