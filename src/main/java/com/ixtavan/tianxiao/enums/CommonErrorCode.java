/*
 * Enumerates the shared error codes. Each one pairs an error side, subsystem, platform, numeric
 * subsystem code and a Chinese message, and exposes them through the UniverseErrorCode getters.
 * fromCode maps a number back to a constant by scanning all values. main prints what
 * ErrorCodeUtil.getUniverseErrorCode returns for BUSINESS_ERROR.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.util.ErrorCodeUtil;

public enum CommonErrorCode implements UniverseErrorCode{
    /**
     * Numeric codes are distinct across all constants, so fromCode matches at most one. UNKNOW,
     * with code 1, is also the result when nothing matches.
     */
    UNKNOW(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 1, "未知类型错误"),
    PARAM_ERROR(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 400, "请求参数不合法"),
    REQUIRE_PARAM(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 401, "缺少必要的请求参数"),
    SIGN_INVALIDATE(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 402, "参数检验不通过"),
    INVALIDATE_CLIENTID(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 403, "clientId不合法"),
    TOKEN_ERROR(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 408, "TOKEN不合法"),
    NO_LOGIN(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 500, "通用版用户未登录"),
    /**
     * This is the only constant that names a concrete subsystem. It and the two 70x codes below
     * are the constants tied to the PC platform.
     */
    NO_LOGIN_ONLINE_ORG(ErrorSide.SERVER, Subsystem.WANGXIAO, Platform.PC, 501, "网校版用户未登录"),
    REQUEST_EXCEED(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 300, "超出请求次数限制"),
    NOT_FOUND(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 404, "所请求资源不存在"),
    IO_ERROR(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 600, "后台处理IO异常"),
    PERMISSION_DENY(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 700, "无请求该资源权限"),
    PERMISSION_DENY_AND_JUMP(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.PC, 701, "总校资源,分校无权限访问"),
    PERMISSION_DENY_AND_JUMP_WANGXIAO(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.PC, 702, "总校资源,网校无权限访问"),
    BUSINESS_ERROR(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 800, "业务处理异常"),
    NEED_RE_LOGIN(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 900, "权限已变更，请重新登录"),
    SYSTEM_ERROR(ErrorSide.SERVER, Subsystem.UNKNOW, Platform.UNKNOW, 9999, "系统处理异常");

    /**
     * These fields are set once by the constructor, and the enum has no setters, so each
     * constant's values stay fixed.
     */
    private ErrorSide errorSide;
    private Subsystem subsystem;
    private Platform platform;
    private int code;
    private String message;
    
    private CommonErrorCode(ErrorSide errorSide, Subsystem subsystem, Platform platform, int code, String msg){
        this.errorSide = errorSide;
        this.subsystem = subsystem;
        this.platform = platform;
        this.code = code;
        this.message = msg;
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
     * This is an instance method, so it needs a constant to call on. It ignores that receiver and
     * scans values() in declaration order: UNKNOW.fromCode(404) returns NOT_FOUND, and an
     * unmatched 405 returns UNKNOW.
     */
    @Override
    public CommonErrorCode fromCode(int code) {
        for(CommonErrorCode errorCode : CommonErrorCode.values()){
            if(errorCode.getSubsystemErrorCode() == code){
                return errorCode;
            }
        }
        return UNKNOW;
    }

    /**
     * Prints the universe error code built for BUSINESS_ERROR; nothing else in the enum calls
     * this.
     */
    public static void main(String[] args) {
        System.out.println(ErrorCodeUtil.getUniverseErrorCode(BUSINESS_ERROR));
    }
}
