/*
 * Maps the integer codes for call direction to constants through a static lookup map.
 * getTypeByCode passes the code straight to HashMap.get, so a null or unknown code yields null.
 */
package com.ixtavan.tianxiao.dal.callservice.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum ConsultCallRecordManner {
	CALL(1, "呼出"),
	ANSWER(2, "呼入");

	private Integer code;

	private String msg;

	private static Map<Integer, ConsultCallRecordManner> map = Maps.newHashMap();

	static{
		for(ConsultCallRecordManner at : ConsultCallRecordManner.values()){
			map.put(at.code, at);
		}
	}

	ConsultCallRecordManner(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	ConsultCallRecordManner(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public static ConsultCallRecordManner getTypeByCode(Integer code) {
		return map.get(code);
	}
}
