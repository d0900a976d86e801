/*
 * Enumerates the ERP error codes with subsystem and message; each reports the server side and an
 * unknown platform, and fromCode turns a numeric code back into its constant.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * Error codes of the ERP side (teachers, lessons, card sign-in).
 */
public enum ErpErrorCode implements UniverseErrorCode {
    TEACHER_HAS_CLASS_RECORD(Subsystem.TEACHER, 5001, "老师有上课记录，无法删除"),
    ALL_TEACHER_HAS_CLASS_RECORD(Subsystem.TEACHER, 5002, "所选老师都有上课记录，无法删除"),
    /**
     * Filed under SIGNUP with code 3101, so its leading digit matches Subsystem.SIGNUP (3), as the
     * teacher codes match TEACHER (5).
     */
    QR_SIGN_CANNOT_BIND_LESSON(Subsystem.SIGNUP, 3101, "学员在该课节上是正价课或已有签到状态");

    private final Subsystem subsystem;
    private final int code;
    private final String message;

    ErpErrorCode(Subsystem subsystem, int code, String message) {
        this.subsystem = subsystem;
        this.code = code;
        this.message = message;
    }

    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return subsystem;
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
     * Matches on code only; e.g. fromCode(3101) gives QR_SIGN_CANNOT_BIND_LESSON, and any code
     * other than 5001, 5002 or 3101 gives CommonErrorCode.UNKNOW.
     */
    @Override
    public UniverseErrorCode fromCode(int errorCode) {
        for (ErpErrorCode erpErrorCode : values()) {
            if (erpErrorCode.code == errorCode) {
                return erpErrorCode;
            }
        }
        return CommonErrorCode.UNKNOW;
    }
}
