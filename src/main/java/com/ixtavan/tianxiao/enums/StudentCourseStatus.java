/*
 * Lists a student's state in a course (normal, withdrawn, transferred), each with an integer code
 * and a description. A static list collects the codes for getAllStatus.
 */
package com.ixtavan.tianxiao.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum  StudentCourseStatus {
	
	
	NORMAL(0,"正常"),
	WITHDRAW(1,"退班"),
	TRANSFER(2,"转班"),
	
	;
	private int code;
	private String desc;
	
	private StudentCourseStatus(int code,String desc){
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * The static block runs after the constants are built, so their codes are set. Any new
	 * constant must also be added here by hand, or getAllStatus will leave it out.
	 */
	private static final List<Integer> list;
    static{
    	list = new ArrayList<Integer>(3);
    	list.add(NORMAL.code);
    	list.add(WITHDRAW.code);
    	list.add(TRANSFER.code);
    }
    /**
     * Returns a read-only view of [0, 1, 2]; callers cannot change the shared list through it.
     */
    public static List<Integer> getAllStatus(){
    	return Collections.unmodifiableList(list);
    }

}
