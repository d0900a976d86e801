/*
 * Adapts a student to the MsgUser shape used by push messaging. Both role accessors are fixed to
 * student values, and the id, number, name and sub-account are filled in through setters.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;

public class MarkingUser implements MsgUser {
	private Long userId;
	private Long userNumber;
	private String name;
	private Long subAccountId;
	
	@Override
	public Long getUserId() {
		return userId;
	}
	/**
	 * Takes a primitive long that is boxed into the Long field, so getUserId returns null only
	 * before this setter is called.
	 */
	public void setUserId(long userId) {
		this.userId=userId;
	}
	@Override
	public Long getNumber() {
		return userNumber;
	}
	public void setUserNumber(Long userNumber){
		this.userNumber=userNumber;
	}
	@Override
	public UserRoleEnum getRole() {
		return UserRoleEnum.STUDENT;
	}

	@Override
	public MsgUserRole getMsgUserRole() {
		return MsgUserRole.STUDENT;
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
		return name;
	}
	public void setName(String name){
		this.name=name;
	}

	/**
	 * Returns the sub-account id, or null until setSubAccountId has been called.
	 */
	@Override
	public Long getCascadeId() {
		return subAccountId;
	}
	public void setSubAccountId(Long subAccountId) {
		this.subAccountId=subAccountId;
	}

}
