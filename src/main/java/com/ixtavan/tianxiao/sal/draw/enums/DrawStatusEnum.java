/*
 * Lists activity lifecycle states, codes 1 to 3, each with a short display label.
 */
package com.ixtavan.tianxiao.sal.draw.enums;

public enum DrawStatusEnum {
	NOT_START(1, "未开始"), 
	RUNNING(2, "进行中"),
	IS_END(3, "已结束");
	

	public  int code;
	public  String desc;

	DrawStatusEnum(Integer code, String desc) {
		this.code = code;
		this.desc = desc;
	}

}
