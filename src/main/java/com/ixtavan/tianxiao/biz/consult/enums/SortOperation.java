/*
 * Codes 0, 1 and 2 name a delete and two insert directions, left and right, for a sort operation,
 * resolved through a static lookup map.
 */
package com.ixtavan.tianxiao.biz.consult.enums;

import java.util.HashMap;
import java.util.Map;

public enum SortOperation {

	DEL(0), ADD_LEFT(1), ADD_RIGHT(2);

	private int code;
	private static Map<Integer, SortOperation> map = new HashMap<Integer, SortOperation>();

	static {
		for (SortOperation type : SortOperation.values()) {
			map.put(type.code, type);
		}
	}

	private SortOperation(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Looks up the operation for a code; 3 or any other unmapped value returns null.
	 */
	public static SortOperation getUserType(int code) {
		return map.get(code);
	}

}
