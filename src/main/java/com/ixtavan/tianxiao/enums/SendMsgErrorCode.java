/*
 * Defines the SMS sending error codes, where each constant stores only a code and a message. The
 * getters fix every constant to ErrorSide.SERVER, Subsystem.MSG_CENTER and Platform.UNKNOW.
 * fromCode looks up a constant by its code.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.util.ErrorCodeUtil;

/**
 * 发送短信错误码
 */
public enum SendMsgErrorCode implements UniverseErrorCode{
	PARAM_ERROR(400, "请求参数不合法"),
    MOBILE_INVALIDATE(405, "手机号码格式不正确"),
    MSG_CONTENT_EMPTY(402, "消息内容为空"),
    SENDER_ERROR(403,"发送人信息错误"),
    RECEIVER_ERROR(408,"接收人信息错误"),
    NOT_SMS_COUNT(500,"短信条数不足"),
	SYSTEM_ERROR(9999, "系统处理异常"),
	
	;
	
	private int code;
	private String message;
	
	private SendMsgErrorCode(int code, String msg) {
		this.code = code;
		this.message = msg;
	}

	@Override
	public ErrorSide getErrorSide() {
		return ErrorSide.SERVER;
	}

	@Override
	public Subsystem getSystem() {
		return Subsystem.MSG_CENTER;
	}

	@Override
	public Platform getPlatform() {
		return Platform.UNKNOW;
	}

	@Override
	public int getSubsystemErrorCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * Scans values() for the first matching code; an unmatched code such as 401 falls back to
	 * SYSTEM_ERROR (9999) rather than to a separate unknown constant.
	 */
	@Override
	public SendMsgErrorCode fromCode(int code) {
	    for(SendMsgErrorCode e: values()) {
	        if(e.getSubsystemErrorCode() == code) {
	            return e;
	        }
	    }
	    
	    return SYSTEM_ERROR;

	}
	
	/**
	 * Prints what ErrorCodeUtil.getUniverseErrorCode returns for PARAM_ERROR; nothing else refers
	 * to this method.
	 */
	public static void main(String[] args) {
		System.out.println(ErrorCodeUtil.getUniverseErrorCode(SendMsgErrorCode.PARAM_ERROR));
	}

}
