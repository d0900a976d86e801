/*
 * Enumerates the signup and order error codes, covering order creation, payment, SMS verification
 * and class transfer failures. Each constant carries a side, subsystem, platform, numeric code and
 * message. Every constant except UNKNOW uses the short constructor, which supplies
 * ErrorSide.SERVER, Subsystem.SIGNUP and Platform.UNKNOW. The codes run from 1001 to 1031 with
 * 1021 unused. fromCode turns a numeric code back into its constant and falls back to UNKNOW.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

public enum SignupErrorCode implements UniverseErrorCode {
	/**
	 * This fallback is built with the full constructor and reports Subsystem.UNKNOW with code 1,
	 * unlike the SIGNUP constants below.
	 */
	UNKNOW(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 1, "未知类型错误"),
	
	PURCHASE_NOT_SUCCEED(1001,"获取订单失败，稍后再试。"),
	PURCHASEID_ERROR(1002,"报名单号不存在或者与报名类型不符"),
	COURCE_CHANGE(1003,"已拆分的课程不能修改"),
	REPEAT_SUBMIT(1004,"报名已经完成，不能重复报名"),
	TOTALPRICE_ERROR(1005,"订单总价不能为负或大于100000"),
	TOTALPRICE_NOTMATCH(1006,"所选课程总价与支付订单总价不符，请重新选择所有课程"),
	UNKNOWN_PURCHASE_STATUS(1007,"未知的报名类型"),
	REGISTER_FAILED(1008,"浅注册失败"),
	
	SIGNUPCOURSE_NULL(1009, "报名单未选择课程"),
	
	MOBILE_FORMATE_ERROR(1010, "手机号码格式错误"),

	PURCHASE_ID_INVALIDATE(1011,"订单不存在,请检查订单ID"),
	PURCHASE_ID_ALREADY_PAY_SUCC(1012,"订单已经支付完成,不需要再次支付"),

	SIGNUP_HAS_NOT_COURSE_INFO(1013,"报名单还没有课程信息,请先填写报名信息."),
	
	SEND_SMS_COUNT_TOO_SOON(1014,"已达到今天发送短信上限,请明天再试"),
	SIGNUP_SMS_KEY_INVALIDATE(1015, "无法找到订单,请重新发送短信"),

	SPLITPURCHASE_ERROR(1016,"拆分订单失败"),

	GETTRADENO_ERROR(1017,"获取交易流水号失败"),

	STUDENT_NOT_REGISTERD(1018,"学员不在花名册中"),
	STUDENT_PAY_ERROR(1019,"学生储值账户金额错误"),
	TRANSFER_CLASS_ERROR(1020,"转班报名金额错误"),
	TRANSFER_STUDENT_ERROR(1022,"转班学生错误"),
	TRANSFER_REFUND_ERROR(1023, "该学生订单有处于转班中的订单"),
	
	TRANSFER_ORDER_INVALIDATE(1024,"订单状态无效,请重新选择订单"),
	TRANSFER_LEFT_LESSON_NOT_ENOUGH(1025,"剩余课次不足,请重新选择订单"),
	TRANSFER_LEFT_AMOUNT_NOT_ENOUGH(1026,"剩余学费不足,请重新选择订单"),
	TRANSFER_LESSON_INVALIDATE(1027,"您选择转班的课节信息无效,请重新选择课节"),
	TRANSFER_LESSON_DELETED(1028,"您选择转班的课节已删除,请重新选择课节"),
	TRANSFER_EXPIRED(1029, "转班订单已过期"),
	TRANSFER_LESSON_KEXIAO(1030,"您选择转班的课节已课消,请重新选择课节"),
	SIGNUP_CANCEL(1031, "订单已取消")
	

	;
	
	private ErrorSide errorSide;
	private Subsystem subsystem;
	private Platform platform;
	private int code;
	private String message;
	
	private SignupErrorCode(ErrorSide errorSide, Subsystem subsystem, Platform platform, int code,String msg) {
		this.errorSide = errorSide;
		this.subsystem = subsystem;
		this.platform = platform;
		this.code = code;
		this.message = msg;
	}
	
	/**
	 * The short form used by every business constant, which fixes the side, subsystem and platform
	 * so that only the code and message differ.
	 */
	private SignupErrorCode(int code, String msg) {
		this(ErrorSide.SERVER, Subsystem.SIGNUP, Platform.UNKNOW, code, msg);
	}
	
	@Override
	public ErrorSide getErrorSide() {
		return errorSide;
	}

	@Override
	public Subsystem getSystem() {
		return subsystem;
	}

	@Override
	public Platform getPlatform() {
		return platform;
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
	 * Linear scan over values() that returns the first constant whose code matches, so codes must
	 * stay unique. For example, 1029 gives TRANSFER_EXPIRED, while 1021, which no constant uses,
	 * gives UNKNOW.
	 */
	@Override
	public SignupErrorCode fromCode(int code) {
	    for(SignupErrorCode e: values()) {
	        if(e.getSubsystemErrorCode() == code) {
	            return e;
	        }
	    }
	    
	    return UNKNOW;

	}
	
	/**
	 * Prints 1029, the code of TRANSFER_EXPIRED.
	 */
	public static void main(String[] args) {
		System.out.println(SignupErrorCode.TRANSFER_EXPIRED.getSubsystemErrorCode());
	}
	

}
