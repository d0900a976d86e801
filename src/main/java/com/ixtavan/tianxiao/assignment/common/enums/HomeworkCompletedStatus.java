/*
 * Defines homework completion states with integer codes 1 to 4 and labels. A static map from code
 * to constant is built once at class initialisation, so contains and the static getStatus(int)
 * find a code without scanning values().
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * @desc:作业完成状态，包括完成状态，超时状态
 **/
public enum HomeworkCompletedStatus {
	
	UNCOMPLETED(1,"未完成"),
	NOCORRECT(2,"待批改"),
	CORRECTED(3,"已批改"),
	EXPIRED(4,"已超时");
	
	
	private int status;
	
	private String label;
		
	/**
	 * Filled by the static block below; an unknown code such as 0 is absent, so getStatus(0)
	 * returns null.
	 */
	private static Map<Integer, HomeworkCompletedStatus> cache = Maps.newHashMap();

	static {
	    for (HomeworkCompletedStatus it : values()) {
	        cache.put(it.getStatus(), it);
	    }
	}
	
	private HomeworkCompletedStatus(int status,String label){
		this.status = status;
		this.label = label;
	}
	 
	public int getStatus() {
		return status;
	}




	public String getLabel() {
		return label;
	}


	public static boolean contains(int status) {
		return cache.containsKey(status);
	}
	
	/**
	 * Shares its name with the instance getter, but this static overload takes a code and returns
	 * the matching constant or null.
	 */
	public static HomeworkCompletedStatus getStatus(int status) {
		return cache.get(status);
	}
}
