/*
 * Enumerates statistic page types, each with a numeric code, a string key and a Chinese display
 * name, and builds lists of codes for groups of pages. The group helpers build on each other:
 * getAllCourseList and getSendMsgList both start from getCourseList, so editing that list changes
 * them as well.
 */
package com.ixtavan.tianxiao.biz.dashboard.constants;

import java.util.ArrayList;
import java.util.List;

public enum StatPageType {
	UNKONW(0, "UNKONW", "未知页"), 
	ORG_INDEX(1, "ORG_INDEX", "首页"),
	/**
	 * Its key is BLACKBOARD rather than the constant's own name, ORG_COURSE.
	 */
	ORG_COURSE(3, "BLACKBOARD", "课程"),            
	ONEONE_COURSE(31,"ONEONE_COURSE","一对一课程"),
	CLASS_COURSE(32, "CLASS_COURSE","班课"),
	VIDEO_COURSE(33, "VIDEO_COURSE","视频课"),
	WEI_COURSE(34, "WEI_COURSE", "微课"),
	
	ORG_TEACHER(4, "ORG_TEACHER", "老师"),
	ORG_TEACHER_DETAIL(41, "ORG_TEACHER_DETAIL", "老师详情"),
	PHOTO(6, "PHOTO", "相册"),
	SCHOOL(7,"SCHOOL","校区"),
	WE_SIGNUP(10, "WECHAT", "预约留单");
	
	private int code;

	private String key;
	private String name;

	StatPageType(int code, String key, String name){
		this.code = code;
		this.key = key;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Enum constants are JVM-wide singletons, so these setters change the code, key or name for
	 * every holder of the constant.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a new mutable list on each call, for example [31, 32, 34, 33, 41]: the four course
	 * codes followed by the teacher-detail code.
	 */
	public static List<Integer> getSendMsgList() {
		List<Integer> list = new ArrayList<Integer>();
		list.addAll(getCourseList());
		list.add(ORG_TEACHER_DETAIL.getCode());
		return list;
	}
	public static List<Integer> getWechatMsgList() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(WE_SIGNUP.getCode());
		return list;
	}
	public static List<Integer> getAllTeacherList(){
		List<Integer> list = new ArrayList<>();
		list.add(StatPageType.ORG_TEACHER.getCode());
		list.add(StatPageType.ORG_TEACHER_DETAIL.getCode());
		return list;
	}
	public static List<Integer> getAllCourseList(){
		List<Integer> list = new ArrayList<>();
		list.add(StatPageType.ORG_COURSE.getCode());
		list.addAll(getCourseList());
		return list;
	}

	/**
	 * The order is one-on-one, class, micro and then video, giving [31, 32, 34, 33], which is not
	 * sorted by code.
	 */
	public static List<Integer> getCourseList() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(ONEONE_COURSE.getCode());
		list.add(CLASS_COURSE.getCode());
		list.add(WEI_COURSE.getCode());
		list.add(VIDEO_COURSE.getCode());
		return list;
	}
}
