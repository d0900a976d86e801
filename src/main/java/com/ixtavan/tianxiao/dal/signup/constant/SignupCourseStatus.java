/*
 * Enumerates the states of a signup course record, each with an int code and a Chinese note. The
 * static block fills the code groups once at class load. The static predicates test a code against
 * those groups, and getStatusByCode maps a code back to its constant.
 */
package com.ixtavan.tianxiao.dal.signup.constant;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum SignupCourseStatus {
	INIT(-1, "历史数据初始化"), 
	NOT_PAY(0, "待收款"), 
	CANCEL(1, "取消"), 
	HAS_PAY(2, "报名支付完成"), 
	HAS_ADD(3, "系统补充课消"),
	IMPORT(4, "Excel导入课消"),
	QUIT_PURCHASE(5, "退单"), 
	QUIT_CLASS(6, "退班");

	private int code;
	private String note;

	private static Map<Integer, SignupCourseStatus> map = Maps.newHashMap();
	/**
	 * These lists are public and mutable, so a caller that adds to them changes what the
	 * predicates below answer.
	 */
	public static List<Integer> syncLessconCount = Lists.newArrayList();
	public static List<Integer> inClassStatus = Lists.newArrayList();
	public static List<Integer> inStudentCourseStatus = Lists.newArrayList();
	public static List<Integer> quitClassStatus = Lists.newArrayList();
	
	public static final Set<Integer> VALIDATE_STATS = new HashSet<Integer>();
	public static final Set<Integer> PAY_SUCCESS = new HashSet<Integer>();
	public static final Set<Integer> NOW_IN_SIGNUP_COURSE = new HashSet<Integer>();

	static{
		syncLessconCount.add(HAS_PAY.code);
		syncLessconCount.add(HAS_ADD.code);
		syncLessconCount.add(IMPORT.code);
		syncLessconCount.add(QUIT_PURCHASE.code);
		syncLessconCount.add(QUIT_CLASS.code);
		
		inClassStatus.add(INIT.code);
		inClassStatus.add(HAS_PAY.code);
		inClassStatus.add(HAS_ADD.code);
		inClassStatus.add(IMPORT.code);
		
		VALIDATE_STATS.add(HAS_PAY.code);
		VALIDATE_STATS.add(HAS_ADD.code);
		VALIDATE_STATS.add(IMPORT.code);
		
		PAY_SUCCESS.add(INIT.code);
		PAY_SUCCESS.add(HAS_PAY.code);
		PAY_SUCCESS.add(HAS_ADD.code);
		PAY_SUCCESS.add(IMPORT.code);
		PAY_SUCCESS.add(QUIT_PURCHASE.code);
		PAY_SUCCESS.add(QUIT_CLASS.code);
		
		quitClassStatus.add(QUIT_PURCHASE.getCode());
		quitClassStatus.add(QUIT_CLASS.getCode());
		
		// Built last from the two lists above, giving -1, 2, 3, 4, 5 and 6. PAY_SUCCESS holds the
		// same codes, and NOW_IN_SIGNUP_COURSE holds the same codes as VALIDATE_STATS.
		inStudentCourseStatus.addAll(inClassStatus);
		inStudentCourseStatus.addAll(quitClassStatus);
		
		NOW_IN_SIGNUP_COURSE.add(HAS_PAY.code);
		NOW_IN_SIGNUP_COURSE.add(HAS_ADD.code);
		NOW_IN_SIGNUP_COURSE.add(IMPORT.code);
		
		for (SignupCourseStatus signupStatus : SignupCourseStatus.values()) {
			map.put(signupStatus.code, signupStatus);
		}
	}

	SignupCourseStatus(int code, String note) {
		this.code = code;
		this.note = note;
	}
	
	/**
	 * Returns the inClassStatus list itself (codes -1, 2, 3 and 4), not the wider
	 * inStudentCourseStatus.
	 */
	public static List<Integer> purchaseInStudentCourse() {
		return inClassStatus;
	}

	public int getCode() {
		return code;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Reads the map filled from values(); an unknown or null code gives null.
	 */
	public static SignupCourseStatus getStatusByCode(Integer code) {
		return map.get(code);
	}
	/**
	 * NOT_PAY (0) and CANCEL (1) are in no group, so every predicate returns false for them; for
	 * example, statusInQuitCourse(6) is true and statusInClass(5) is false.
	 */
	public static boolean statusInClass(int code){
		return inClassStatus.contains(code);
	}
	public static boolean statusInStudentCourse(int code){
		return inStudentCourseStatus.contains(code);
	}
	public static boolean statusInQuitCourse(int code){
		return quitClassStatus.contains(code);
	}
	public static boolean statusNowInSignupCourse(int code){
		return NOW_IN_SIGNUP_COURSE.contains(code);
	}
	public static boolean statusSyncLessconCount(int code) {
		return syncLessconCount.contains(code);
	}
	/**
	 * Prints true, since INIT's code -1 is in inClassStatus.
	 */
	public static void main(String[] args) {
		System.out.println(statusInClass(-1));
	}
	
}
