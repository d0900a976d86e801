/*
 * Fixed catalogue of course-related errors, each pairing a numeric subsystem code with a message.
 * All constants report the same side, subsystem and platform, and fromCode maps a numeric code
 * back to its constant, falling back to UNKNOW.
 */
package com.ixtavan.tianxiao.sal.course.constant;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum CourseErrorCode implements UniverseErrorCode {
	UNKNOW(1,"未知类型错误"),
	
	COURSE_NOT_EXIST(1001,"课程不存在"),
	LESSON_NOT_EXIST(1002,"课节不存在"),
	LESSON_NOT_SET_TEACHER_SMS(1003,"(未设置老师)无效课节，不能评价"),
	RECEIVER_NOT_EXIST(1004,"接收人数为0"),
	COURSE_EXSIST(1005,"课程重复"),
	COURSE_IMPORT_COL_FORMAT_ERROR(1006,"数据格式错误");
	
	
	/**
	 * No constructor argument sets these three fields, so every constant reports SERVER, STUDENT
	 * and PC.
	 */
	private ErrorSide errorSide=ErrorSide.SERVER; 
	private Subsystem subsystem=Subsystem.STUDENT;
	private Platform platform=Platform.PC;
	private int code;
	private String message;
	
	CourseErrorCode(int code,String msg){
		this.code=code;
		this.message=msg;
	}
	
	public ErrorSide getErrorSide() {
		return errorSide;
	}

	public Subsystem getSystem() {
		return subsystem;
	}

	public Platform getPlatform() {
		return platform;
	}

	@Override
	public int getSubsystemErrorCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public CourseErrorCode fromCode(int code) {
		for(CourseErrorCode errorCode:CourseErrorCode.values()){
			if(errorCode.getSubsystemErrorCode()==code){
				return errorCode;
			}
		}
		return CourseErrorCode.UNKNOW;
	}

}
