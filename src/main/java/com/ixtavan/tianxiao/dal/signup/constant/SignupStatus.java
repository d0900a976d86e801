/*
 * Lists the overall states of a signup, with ALL as code 0 beside the four codes named in the
 * existing comment, and maps codes back to constants.
 */
package com.ixtavan.tianxiao.dal.signup.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum SignupStatus {
	// 1: 已完成 2: 待收款 3: 待报名 4: 取消
	ALL(0, "全部"),
	FINISHED(1, "已完成"), 
	NOT_PAY(2, "待收款"), 
	NOT_SIGN(3, "待报名"), 
	CANCEL(4, "取消报名");
	
	private int code;
	private String note;
	
	private static Map<Integer, SignupStatus> map = Maps.newHashMap();
	static {
		for (SignupStatus signupStatus : SignupStatus.values()) {
			map.put(signupStatus.code, signupStatus);
		}
	}
	
	SignupStatus(int code, String note) {
		this.code = code;
		this.note = note;
	}

	public int getCode() {
		return code;
	}
	public String getNote() {
		return note;
	}
	
	/**
	 * Both lookups read the same map, so they return the same constant; an unknown or null code
	 * gives null.
	 */
	public static SignupStatus getPayTypeByCode(Integer code) {
		return map.get(code);
	}
	public static SignupStatus getSignupStatusByCode(Integer code) {
		return map.get(code);
	}
}
