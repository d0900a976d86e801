/*
 * Defines question shelf states, UP as 0 and DOWN as 1, with labels and a lookup map keyed by
 * status that is built at class load.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum QuestionStatus {

    /// 上架状态
    UP(0, "上架"),
    /// 下架状态
    DOWN(1, "下架");
    /**
     * Declared before the fields, but the static block still sees every constant, because enum
     * constants are initialised before the static initialisers that follow them.
     */
    private static Map<Integer, QuestionStatus> cache = Maps.newHashMap();
    static {
        for (QuestionStatus questionStatus : QuestionStatus.values()) {
            cache.put(questionStatus.status, questionStatus);
        }
    }
    /// 题目状态
    private int status;
    /// 说明
    private String label;

    private QuestionStatus(int type, String label) {
    	this.status = type;
    	this.label = label;
    }

    public int getStatus() {
		return status;
	}

	public void setStatus(int type) {
		this.status = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns null for a status other than 0 or 1.
	 */
	public static QuestionStatus get(int status) {
        return cache.get(status);
    }
    
	public static boolean contains(int status) {
		return cache.containsKey(status);
	}
	
	/**
	 * Takes a boxed Integer, so a null argument reaches HashMap.get and returns null rather than
	 * failing on unboxing.
	 */
	public static QuestionStatus getByStatus(Integer status) {
        return cache.get(status);
    }
}
