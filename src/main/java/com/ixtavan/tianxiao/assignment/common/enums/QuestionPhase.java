/*
 * Maps question phases to integer types 1 to 3 and one-character labels, with a membership check,
 * a lookup by type and a type-to-label map.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum QuestionPhase {
	BASIS(1,"容"),
	STRENGTHEN(2,"中"),
	SPRINT(3,"难");
	
	private int type;
	
	private String label;
	
	/**
	 * Filled constant by constant rather than from values(), so a new constant must also be added
	 * to the static block, or contains and getQuestionPhase will not see it.
	 */
	private static Map<Integer, QuestionPhase> cache = Maps.newHashMap();
	static {
        cache.put(BASIS.type, BASIS);
        cache.put(STRENGTHEN.type, STRENGTHEN);
        cache.put(SPRINT.type, SPRINT);
    }

	
	private QuestionPhase(int type, String label) {
		this.type = type;
		this.label = label;
	}

	public int getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public static boolean contains(int type) {
        return cache.containsKey(type);
    }
	/**
	 * Builds a new map from values() on each call; Collectors.toMap throws IllegalStateException
	 * if two constants share a type.
	 */
	public static Map<Integer, String> getLabelMap() {
        return Arrays.asList(QuestionPhase.values()).stream().collect(Collectors.toMap(QuestionPhase::getType, QuestionPhase::getLabel));
    }

	public static QuestionPhase getQuestionPhase(int type) {
        return cache.get(type);
    }
}
