/*
 * Two call-service error codes, 7101 and 7102. Each is reported as a server-side error of the
 * CONSULT subsystem with an unknown platform. The number and message come straight from the
 * constant, and fromCode maps a number back to its constant.
 */
package com.ixtavan.tianxiao.sal.callservice.constants;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

/**
 * Error codes of the call service (consult calls): the org's monthly call minutes, the call-back platform's refusals.
 */
public enum CallServiceErrorCode implements UniverseErrorCode {
    TIME_EXHAUSTED(7101, "本月通话时长已用完"),
    RONGLIAN_ERROR(7102, "呼叫平台返回错误");

    private final int code;
    private final String message;

    CallServiceErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.CONSULT;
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
    public UniverseErrorCode fromCode(int errorCode) {
        // The loop scans every constant, and any constant can serve as the receiver. A number
        // outside the enum, such as 7103, falls through to CommonErrorCode.UNKNOW rather than
        // null.
        for (CallServiceErrorCode value : values()) {
            if (value.code == errorCode) {
                return value;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
