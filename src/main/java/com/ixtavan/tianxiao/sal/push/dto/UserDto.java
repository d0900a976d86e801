/*
 * Flattens a message participant into a user record for a push; the three getInstance overloads
 * copy fields from a MsgUser, from a TxConsultUser, or from a User plus a consult user id, and
 * each returns null when its source is null.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.user.po.User;

public class UserDto {
   /**
    * This is a primitive long, so when getInstance(MsgUser) or getInstance(User, Long) passes in a
    * null Long, unboxing throws a NullPointerException and nothing is stored.
    */
   private long consultUserId;//consultMsg.target_id
   private int intentLevel;
   private String mobile;
   private String name;
   private Long userNumber;
   private int userRole;
public long getConsultUserId() {
	return consultUserId;
}
public void setConsultUserId(long consultUserId) {
	this.consultUserId = consultUserId;
}
public int getIntentLevel() {
	return intentLevel;
}
public void setIntentLevel(int intentLevel) {
	this.intentLevel = intentLevel;
}
public String getMobile() {
	return mobile;
}
public void setMobile(String mobile) {
	this.mobile = mobile;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public Long getUserNumber() {
	return userNumber;
}
public void setUserNumber(Long userNumber) {
	this.userNumber = userNumber;
}
public int getUserRole() {
	return userRole;
}
public void setUserRole(int userRole) {
	this.userRole = userRole;
}
/**
 * Takes the role from getMsgUserRole().getValue(), so the MsgUser must return a non-null
 * MsgUserRole and a non-null user id.
 */
public static UserDto getInstance(MsgUser msgUser) {
	if(msgUser==null){
		return null;
	}
	UserDto userDto = new UserDto();
	userDto.setConsultUserId(msgUser.getUserId());
	userDto.setIntentLevel(msgUser.getIntentLevel());
	userDto.setMobile(msgUser.getMobile());
	userDto.setName(msgUser.getName());
	userDto.setUserNumber(msgUser.getNumber());
	userDto.setUserRole(msgUser.getMsgUserRole().getValue());
	return userDto;
}

public static UserDto getInstance(TxConsultUser user) {
	if(user==null){
		return null;
	}
	
	UserDto userDto = new UserDto();
	userDto.setConsultUserId(user.getId());
	userDto.setIntentLevel(user.getIntensionLevel());
	userDto.setMobile(user.getMobile());
	userDto.setName(user.getName());
	userDto.setUserNumber(user.getUserNumber());
	// The role is always the STUDENT code and is not read from the TxConsultUser.
	userDto.setUserRole(UserRoleEnum.STUDENT.getCode());
	
	return userDto;
}

public static UserDto getInstance(User user, Long consultUserId) {
	if(user==null){
		return null;
	}
	
	UserDto userDto = new UserDto();
	userDto.setConsultUserId(consultUserId);
	// A plain User supplies no intent level here, so it is fixed at 0 and the role at the STUDENT
	// code; consultUserId comes from the caller, not from the User.
	userDto.setIntentLevel(0);
	userDto.setMobile(user.getMobile());
	userDto.setName(user.getName());
	userDto.setUserNumber(user.getNumber());
	userDto.setUserRole(UserRoleEnum.STUDENT.getCode());
	
	return userDto;
}


   
}
