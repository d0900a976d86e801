/*
 * Defines question kinds with integer types 1 to 4 and labels. Two static maps are built at class
 * load: cache holds every type, and autoCorrectType holds a chosen subset. isAutoCorrect consults
 * the subset, while get, getByType and contains consult cache. getLabelMap builds a type-to-label
 * map from values() on each call.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum QuestionType {
    /// 单选
    SINGLE(1, "单选题"),
    /// 多选
    MULTI(2, "多选题"),
    /// 填空
    FILL(3, "填空题"),
    /// 问答
    QUESTION(4,"问答题"),
    ;

    private static Map<Integer, QuestionType> cache = Maps.newHashMap();
    
    /**
     * Holds only SINGLE, MULTI and FILL; QUESTION (4) is left out.
     */
    private static Map<Integer, QuestionType> autoCorrectType = Maps.newHashMap();
    static {
        for (QuestionType questionType : QuestionType.values()) {
            cache.put(questionType.type, questionType);
        }
        autoCorrectType.put(SINGLE.getType(), SINGLE);
        autoCorrectType.put(MULTI.getType(), MULTI);
        autoCorrectType.put(FILL.getType(), FILL);
    }

    private QuestionType(int type, String label) {
    	this.type = type;
    	this.label = label;
    }

    /**
     * Tests membership by looking for a null entry: 1 gives true, while 4 and an unknown 9 both
     * give false.
     */
    public static boolean isAutoCorrect(int type) {
    	if(autoCorrectType.get(type) == null) {
    		return false;
    	}
    	return true;
    }
    
    /// 题目类型
    private int type;
    /// 说明
    private String label;

    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns null when no constant has this type.
	 */
	public static QuestionType get(int type) {
        return cache.get(type);
    }

	public static boolean contains(int type) {
		return cache.containsKey(type);
	}
	
	/**
	 * Boxed counterpart of get; a null type returns null instead of failing on unboxing.
	 */
	public static QuestionType getByType(Integer type) {
        return cache.get(type);
    }
	
	/**
	 * Builds a new map on each call, currently {1=单选题, 2=多选题, 3=填空题, 4=问答题}.
	 */
	public static Map<Integer, String> getLabelMap() {
        return Arrays.asList(QuestionType.values()).stream().collect(Collectors.toMap(QuestionType::getType, QuestionType::getLabel));
    }
}
