/*
 * Defines error codes for the Wangxiao subsystem as UniverseErrorCode values. Each constant pairs
 * a subsystem-local number with a message. Side, subsystem and platform are the same for every
 * constant, so ErrorCodeUtil can build a universal code from them plus the local number.
 */
package com.ixtavan.tianxiao.sal.wx.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;
import com.ixtavan.tianxiao.util.ErrorCodeUtil;

public enum WxErrorCode implements UniverseErrorCode {
    UNKNOW(1, "未知类型错误"),
    
    ACCESS_LOGIN_INVALID(10, "未登录或登录失效"),
    ACCESS_LOGIN_OTHERS(11, "帐号在别处登录，踢下线"),

       
    LOGIN_ERROR(100, "请求参数不合法"),
    LOGIN_NEED_CODE(103, "需要图片验证码"),

    STUDENT_NOT_EXIST(1000, "学员不存在或已被删除"),
    STUDENT_NOT_IN_ORG(1001, "学员不属于机构"),
    MOBILE_NOT_CHANGE(1002, "绑定失败, 新手机号与原手机号相同"),

    CATEGORY_NAME_EXIST(1003, "分类名已存在"),
  
    BUY_FAILD(1004,"支付失败")
    
    ;
    
    private int code;
    private String message;

    /**
     * The Integer argument is unboxed into the int field, so a null code would throw here.
     */
    WxErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Every constant reports SERVER as its side, whatever the cause.
     */
    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.WANGXIAO;
    }

    @Override
    public Platform getPlatform() {
        return Platform.PC;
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
     * Although an instance method, it ignores this constant and scans all values; a code with no
     * match, for example 999, falls back to UNKNOW instead of null.
     */
    @Override
    public WxErrorCode fromCode(int code) {
        for (WxErrorCode item : WxErrorCode.values()) {
            if (item.getSubsystemErrorCode() == code) {
                return item;
            }
        }
        return UNKNOW;
    }
    
    /**
     * Prints the universal code that ErrorCodeUtil builds for UNKNOW.
     */
    public static void main(String[] args) {
        System.out.println(ErrorCodeUtil.getUniverseErrorCode(UNKNOW));
    }
}
