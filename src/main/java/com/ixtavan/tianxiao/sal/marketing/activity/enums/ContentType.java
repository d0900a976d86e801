/*
 * Activity content categories, each pairing an int code with a Chinese display label. The codes do
 * not follow declaration order: XIANSHANG_BAOMING uses 9 and OTHER uses 8, so look values up by
 * code, never by ordinal.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.enums;

public enum ContentType {
	ALL(0, "所有"),
	YISHU_TIYU(1, "艺术体育"),
	SHENGHUO_XINGQU(2, "生活兴趣"),
	CHUGUO_LIUXUE(3, "出国留学"),
	XUEQIAN_XIAOXUE(4, "学前小学"),
	CHUZHONG_GAOZHONG(5, "初中高中"),
	DAXUE_KAOSHI(6, "大学考试"),
	YUYAN_PEIXUN(7, "语言培训"),
	XIANSHANG_BAOMING(9, "线上报名"),
	OTHER(8, "其他");
	
	ContentType(int type, String label) {
		this.type = type;
		this.label = label;
	}
	private int type;
	private String label;
	
	public int getType() {
		return type;
	}
	/**
	 * Enum constants are single shared instances, so these setters change the value seen by every
	 * caller in the JVM.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	
}
