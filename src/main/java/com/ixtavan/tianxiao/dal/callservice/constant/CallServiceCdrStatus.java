/*
 * Maps the integer call-result codes to constants with a message, through a static
 * code-to-constant map. getTypeByCode returns null for a null or unknown code.
 */
package com.ixtavan.tianxiao.dal.callservice.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum CallServiceCdrStatus {
	CONNECTED(1, "接通"),
	LISTENER_UNCONNECT(2, "第二方未接通"),
	CALL_UNCONNECT(10, "第一方未接通");

	private Integer code;

	private String msg;

	/**
	 * Enum constants exist before this static block runs, so the loop can fill the map. Codes must
	 * be unique, or a later constant replaces an earlier one.
	 */
	private static Map<Integer, CallServiceCdrStatus> map = Maps.newHashMap();

	static{
		for(CallServiceCdrStatus at : CallServiceCdrStatus.values()){
			map.put(at.code, at);
		}
	}

	CallServiceCdrStatus(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * The constants pass int literals, so this overload is the one used.
	 */
	CallServiceCdrStatus(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public Integer getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public static CallServiceCdrStatus getTypeByCode(Integer code) {
		if (code == null) {
			return null;
		}
		return map.get(code.intValue());
	}}
