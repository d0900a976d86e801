/*
 * Enumerates draw outcomes, each pairing a numeric code from 1 to 8 with the message shown to the
 * user.
 */
package com.ixtavan.tianxiao.sal.draw.enums;

public enum DrawCode {
	SUCCESS(1, "恭喜您中奖啦！"), 
	NOT_START(2, "活动即将开始，别太急哦！"), 
	IS_END(3, "来晚了，活动已结束！"), 
	LIMIT_COUNT(4, "今天次数已用完，请明天再来！"), 
	UN_WIN(5, "差一点，就中了！"),
	UN_BIND(6, "未关注公众号！"),
	CLOSED(7, "活动已关闭"),
	ERROR(8, "抽奖失败！");
	public  int code;
	public  String desc;

	/**
	 * The Integer argument is unboxed into the int field; every constant passes a literal, so it
	 * is never null.
	 */
	DrawCode(Integer code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
