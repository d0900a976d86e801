/*
 * Lists the payment states, each with a code and a note. A static map built once from values()
 * backs getPayResultByCode, and getPayResultList wraps a single code into a query list.
 */
package com.ixtavan.tianxiao.constants.signup;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public enum PayResult {
	IN_PROGRESS(0, "待支付"), 
	SUCCESS(1, "支付成功"), 
	FAIL(2, "支付失败"),
	CANCEL(3, "取消支付");

	
	private int code;
	private String note;

	private static Map<Integer, PayResult> map = Maps.newHashMap();
	static {
		for (PayResult pr : values()) {
			map.put(pr.code, pr);
		}
	}

	private PayResult(int code, String note) {
		this.code = code;
		this.note = note;
	}

	public int getCode() {
		return code;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Returns null for a null or unknown code, e.g. 4.
	 */
	public static PayResult getPayResultByCode(Integer code) {
		return map.get(code);
	}
	
	/**
	 * A non-null code gives a one-element list, e.g. 1 gives [1]; null gives null rather than an
	 * empty list.
	 */
	public static List<Integer> getPayResultList(Integer code) {
	    if(code != null){
	        List<Integer> list = Lists.newArrayList();
	        list.add(code);
	        return list;
	    }
	    return null;
	}

}
