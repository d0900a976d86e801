/*
 * Error-code enum for the consult subsystem. Each constant reports itself as a server-side PC
 * error in Subsystem.CONSULT, and it exposes its own numeric code and message through
 * UniverseErrorCode.
 */
package com.ixtavan.tianxiao.biz.consult.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum ConsultErrorCode implements UniverseErrorCode {
    /**
     * This semicolon ends an empty constant list, which Java requires before fields and methods.
     */
    ;

    private int code;
    private String message;
    ConsultErrorCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public int getSubsystemErrorCode() {
        return code;
    }

    public Platform getPlatform() {
        return Platform.PC;
    }

    public Subsystem getSystem() {
        return Subsystem.CONSULT;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans the constants in declaration order and returns the first whose subsystem code equals
     * the argument. With no match it returns the shared CommonErrorCode.UNKNOW rather than null.
     */
    public UniverseErrorCode fromCode(int code) {
        for (ConsultErrorCode errorCode : values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
