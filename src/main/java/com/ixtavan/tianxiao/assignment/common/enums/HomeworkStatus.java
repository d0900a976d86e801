/*
 * Defines homework lifecycle states from draft to deleted, with integer codes 1 to 4 and labels.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum HomeworkStatus {

	ROUGHDRAFT(1,"草稿"),
	UNPUBLISH(2,"未发布"),
	PUBLISHED(3,"已发布"),
	DELETED(4,"已删除");
	
	private int status;
	
	private String label;
	
	/**
	 * Filled once at class load from every constant, keyed by status code.
	 */
	private static Map<Integer, HomeworkStatus> cache = Maps.newHashMap();
	
	static {
	    for (HomeworkStatus hs : values()) {
	        cache.put(hs.status, hs);
	    }
	}
	
	private HomeworkStatus(int status, String label) {
		this.status = status;
		this.label = label;
	}

	public int getStatus() {
		return status;
	}

	public String getLabel() {
		return label;
	}

	
}
