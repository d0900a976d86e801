/*
 * Defines the dashboard subsystem's error codes as enum constants implementing UniverseErrorCode.
 * Each constant carries a numeric subsystem code and a message, and always reports the server
 * side, the DASHBOARD subsystem and the PC platform. fromCode maps a number back to its constant.
 */
package com.ixtavan.tianxiao.biz.dashboard.constants;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum DashboardErrorCode implements UniverseErrorCode {
    PARAM_ERROR(1001, "请求参数错误"),
    ;

    private int code;
    private String message;
    
    private DashboardErrorCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.DASHBOARD;
    }

    @Override
    public Platform getPlatform() {
        return Platform.PC;
    }

    @Override
    public int getSubsystemErrorCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches. For
     * example, 1001 yields PARAM_ERROR, while an unmatched number such as 0 falls back to
     * CommonErrorCode.UNKNOW instead of returning null.
     */
    @Override
    public UniverseErrorCode fromCode(int code) {
        for (DashboardErrorCode errorCode : DashboardErrorCode.values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }

}
