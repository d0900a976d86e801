/*
 * Maps the integer call-record status codes, including 0 for unknown, to constants through a
 * static map. getTypeByCode unboxes with intValue, so a null code throws NullPointerException.
 */
package com.ixtavan.tianxiao.dal.callservice.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum ConsultCallRecordStatus {
	UNKNOWN(0, "未知"),
	CONNECTED(1, "接通"),
	LISTENER_UNCONNECT(2, "未接通"),
	CALL_UNCONNECT(10, "取消");

	private Integer code;

	private String msg;

	private static Map<Integer, ConsultCallRecordStatus> map = Maps.newHashMap();

	static{
		for(ConsultCallRecordStatus at : ConsultCallRecordStatus.values()){
			map.put(at.code, at);
		}
	}

	ConsultCallRecordStatus(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	ConsultCallRecordStatus(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * An unmapped code, such as 3, returns null.
	 */
	public static ConsultCallRecordStatus getTypeByCode(Integer code) {
		return map.get(code.intValue());
	}
}
