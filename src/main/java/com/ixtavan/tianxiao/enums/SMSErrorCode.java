/*
 * Holds the SMS verification code error, reported as a client-side MSG_CENTER error with an
 * unknown platform; fromCode maps a code back to its constant.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * Errors of SMS verification codes.
 */
public enum SMSErrorCode implements UniverseErrorCode {
    CODE_INVALID(601, "验证码错误或已失效");

    private final int code;
    private final String message;

    SMSErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.CLIENT;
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
     * Only 601 maps to CODE_INVALID; every other code, e.g. 600, yields CommonErrorCode.UNKNOW
     * rather than null.
     */
    @Override
    public UniverseErrorCode fromCode(int errorCode) {
        for (SMSErrorCode e : values()) {
            if (e.code == errorCode) {
                return e;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
