/*
 * Lists SMS channel types with codes and notes. The static getNote(Integer) reads a code-to-note
 * map filled by hand. That map holds only CODE, NOTIFY and MARKETING, so getNote(101) returns null
 * even though TIANXIAO_NOTIFY.getNote() returns its note.
 */
package com.ixtavan.tianxiao.constants.sms;

import com.google.common.collect.Maps;

import java.util.Map;

public enum SmsMessageType {
	CODE(1, "验证码类型"), 
	NOTIFY(2, "通知类型"), 
	MARKETING(3, "营销类型"),
	TIANXIAO_NOTIFY(101, "天校专用通知通道");

	private static final Map<Integer, String> map = Maps.newHashMap();
	static {
		// Enum constants are created before this static block runs, so their getters are already
		// usable here.
		map.put(CODE.getCode(), CODE.getNote());
		map.put(NOTIFY.getCode(), NOTIFY.getNote());
		map.put(MARKETING.getCode(), MARKETING.getNote());
	}

	private int code;
	private String note;

	private SmsMessageType(int code, String note) {
		this.code = code;
		this.note = note;
	}

	public int getCode() {
		return code;
	}

	public String getNote() {
		return note;
	}

	public static String getNote(Integer code) {
		return map.get(code);
	}

}
