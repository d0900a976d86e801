/*
 * Lists SMS send states, each with an int value. A map built from values() lets
 * getSendResultByCode return the matching constant, or null for a null or unknown code.
 */
package com.ixtavan.tianxiao.constants.sms;

import java.util.HashMap;
import java.util.Map;

public enum SmsSendResult {
	PENDING(0), SUCCESS(1), FAILED(2),PROCESSING(3);

	private int value;

	private static Map<Integer, SmsSendResult> map = new HashMap<Integer, SmsSendResult>();
	static {
		for (SmsSendResult result : values()) {
			map.put(result.getValue(), result);
		}
	}
	private SmsSendResult(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	public static SmsSendResult getSendResultByCode(Integer code) {
		return map.get(code);
	}
}
