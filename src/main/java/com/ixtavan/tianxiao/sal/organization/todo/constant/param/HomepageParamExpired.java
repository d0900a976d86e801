/*
 * Enum for the homepage's expired-list option, mapping an int request parameter to a constant.
 */
package com.ixtavan.tianxiao.sal.organization.todo.constant.param;

//已过期的参数
public enum HomepageParamExpired {
	NULL(0), UNFINISH_AND_EXPIRED(1), //未完成且已过期
	ALL_EXPIRED(2); // 全部已过期                                                  

	int value;

	HomepageParamExpired(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Null and unknown values fall back to the NULL constant instead of null. For example,
	 * getByValue(2) gives ALL_EXPIRED and getByValue(7) gives NULL.
	 */
	public static HomepageParamExpired getByValue(Integer value) {
		HomepageParamExpired obj = NULL;
		if (value != null) {
			for (HomepageParamExpired type : HomepageParamExpired.values()) {
				if (type.getValue() == value) {
					obj = type;
					break;
				}
			}
		}
		return obj;
	}

}
