/*
 * Read-only view of a message participant; UserDto.getInstance(MsgUser) copies its user id,
 * number, intent level, mobile, name and MsgUserRole value, and does not read getCascadeId or
 * getRole.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;

public interface MsgUser {
	
	public Long getUserId();

	public Long getNumber();
	
	public Long getCascadeId();
	
	public UserRoleEnum getRole();
	
	public MsgUserRole getMsgUserRole();
	
	public int getIntentLevel();
	
	public String getMobile();
	
	public String getName();
}
