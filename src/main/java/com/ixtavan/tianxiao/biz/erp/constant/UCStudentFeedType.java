/*
 * Maps integer feed-type codes to student feed kinds with display descriptions; getEnumByType
 * turns a stored code back into its constant.
 */
package com.ixtavan.tianxiao.biz.erp.constant;

public enum UCStudentFeedType {
	STUDENT_COMMENT_GROWTH_DOC(1, "成长记录"), SIGNUP_COURSE(2, "报名通知"), SYSTEM_NOTICE(3, "系统通知"), LESSON_RECIEVE_COMMENT(6, "收到的评价"), LESSON_SEND_COMMENT(
			7, "发出的评价"), LESSON_SIGN(8, "签到通知");

	private final int type;
	private final String desc;

	private UCStudentFeedType(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	/**
	 * Does a linear scan of values(): 8 returns LESSON_SIGN, while null or an unused code such as
	 * 4 returns null.
	 */
	public static UCStudentFeedType getEnumByType(Integer type) {
		if (null != type) {
			for (UCStudentFeedType ucStudentFeedType : UCStudentFeedType.values()) {
				if (ucStudentFeedType.getType() == type) {
					return ucStudentFeedType;
				}
			}
		}
		return null;
	}

	public int getType() {
		return this.type;
	}

	public String getDesc() {
		return this.desc;
	}
}
