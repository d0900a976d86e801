/*
 * Enum for the homepage's unexpired-list option, mapping an int request parameter to a constant.
 */
package com.ixtavan.tianxiao.sal.organization.todo.constant.param;

//未过期的参数
public enum HomepageParamUnexpired {
	NULL(0), TODAY(1), //今天
	TODAY_AND_FUTURE(2); // 今天及将来

	int value;

	HomepageParamUnexpired(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A null or unrecognised value returns the NULL constant, never null. For example,
	 * getByValue(1) gives TODAY and getByValue(null) gives NULL.
	 */
	public static HomepageParamUnexpired getByValue(Integer value) {
		HomepageParamUnexpired obj = NULL;
		if (value != null) {
			for (HomepageParamUnexpired type : HomepageParamUnexpired.values()) {
				if (type.getValue() == value) {
					obj = type;
					break;
				}
			}
		}
		return obj;
	}

}
