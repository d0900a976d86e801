/*
 * Lists the supplement states of signup data, each an int code with a Chinese note that getStr
 * returns.
 */
package com.ixtavan.tianxiao.dal.signup.constant;

public enum SignupSupplementType {

	ALL(-1, "所有数据"),
	OLD(0, "有旧报名数据未补充"), 
	NEW(1, "有新报名数据,无需补充"), 
	OLD_FIXED(2, "数据已经手动补充"), 
	NOT_NEW(3, "所有旧报名数据");
	
	private int code;
	private String note;
	SignupSupplementType(int code, String note) {
		this.code = code;
		this.note = note;
	}
	public int getCode() {
		return code;
	}
	public String getStr() {
		return note;
	}
	
}
