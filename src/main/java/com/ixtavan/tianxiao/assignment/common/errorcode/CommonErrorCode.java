/*
 * Defines the shared generic error codes, and unlike AssignmentErrorCode each constant stores its
 * own side, subsystem and platform, passed in through the constructor. Numbers such as 400 or 9999
 * also appear in AssignmentErrorCode, so a bare code does not show which enum produced it.
 * fromCode maps a number back to a constant by first-match scan, with UNKNOW as the fallback.
 */
package com.ixtavan.tianxiao.assignment.common.errorcode;

import com.ixtavan.tianxiao.assignment.common.util.ErrorCodeUtil;

public enum CommonErrorCode implements UniverseErrorCode{
	
	UNKNOW(ErrorSide.UNKNOW,Subsystem.UNKNOW, Platform.UNKNOW, 1, "未知类型错误"), // 未知异常
	/**
	 * The six constants coded 400–408 and 500 are CLIENT errors; 300 and the 404–9999 group are
	 * SERVER; every constant passes Subsystem.UNKNOW and Platform.UNKNOW.
	 */
	PARAM_ERROR(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 400, "请求参数不合法"), //请求参数不合法
    REQUIRE_PARAM(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 401, "缺少必要的请求参数"), //缺少必要的请求参数
    SIGN_INVALIDATE(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 402, "参数检验不通过"), //参数检验不通过
    INVALIDATE_CLIENTID(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 403, "clientId不合法"), //clientId不合法
    TOKEN_ERROR(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 408, "TOKEN不合法"), // token不合法
    NO_LOGIN(ErrorSide.CLIENT,Subsystem.UNKNOW, Platform.UNKNOW, 500, "用户未登录"), // 用户未登录
    
    REQUEST_EXCEED(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 300, "超出请求次数限制"), // 超出请求次数限制
    NOT_FOUND(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 404, "所请求资源不存在"), // 所请求资源不存在
    IO_ERROR(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 600, "后台处理IO异常"), // IO异常
    PERMISSION_DENY(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 700, "无请求该资源权限"), // 无请求该资源权限
    BUSINESS_ERROR(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 800, "业务处理异常"), // 业务异常
    SYSTEM_ERROR(ErrorSide.SERVER,Subsystem.UNKNOW, Platform.UNKNOW, 9999, "系统处理异常"); // 系统异常
    
    private ErrorSide errorSide;
    private Subsystem subsystem;
    private Platform platform;
    private int code;
    private String message;
    
    private CommonErrorCode(ErrorSide errorSide,Subsystem subsystem, Platform platform, int code, String msg) {
    	this.errorSide=errorSide;
    	this.subsystem=subsystem;
    	this.platform=platform;
        this.code = code;
        message = msg;
    }

	@Override
	public ErrorSide getErrorSide() {
		return this.errorSide;
	}

	@Override
	public Subsystem getSystem() {
		return this.subsystem;
	}

	@Override
	public Platform getPlatform() {
		return this.platform;
	}

	@Override
	public int getSubsystemErrorCode() {
		return this.code;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
	
	@Override
	public CommonErrorCode fromCode(int code) {
        for(CommonErrorCode errorCode : CommonErrorCode.values()) {
            if(errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
	
	/**
	 * Standalone entry point that prints whatever ErrorCodeUtil.getUniverseErrorCode returns for
	 * PARAM_ERROR.
	 */
	public static void main(String[] args) {
		System.out.println(ErrorCodeUtil.getUniverseErrorCode(CommonErrorCode.PARAM_ERROR));
	}
}
