/*
 * Supplies teacher-subsystem error codes under the shared UniverseErrorCode contract. Every
 * constant reports the SERVER side, the TEACHER subsystem and the UNKNOW platform, and constants
 * differ only in code and message.
 */
package com.ixtavan.tianxiao.sal.teacher.util;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum TeacherErrorCode implements UniverseErrorCode {
    MOBILE_DOUBLE(1000,"该手机号已存在");

    private int code;
    private String message;
    TeacherErrorCode(int code, String msg){
        this.code=code;
        this.message=msg;
    }
    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.TEACHER;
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

    @Override
    public UniverseErrorCode fromCode(int code) {
        // Linear scan over all constants. For example, fromCode(1000) returns MOBILE_DOUBLE, while
        // any other code falls back to CommonErrorCode.UNKNOW, so the result is never null.
        for (TeacherErrorCode errorCode : TeacherErrorCode.values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
