/*
 * Defines the organization subsystem's error codes, each carrying a side, subsystem, platform,
 * numeric code and message, and maps a numeric code back to its constant.
 */
package com.ixtavan.tianxiao.sal.organization.constant;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.enums.ErrorSide;
import com.ixtavan.tianxiao.enums.Platform;
import com.ixtavan.tianxiao.enums.Subsystem;

public enum OrgErrorCode implements UniverseErrorCode {

    /**
     * Only constant built with the full constructor, so its side, subsystem and platform stay
     * UNKNOW; it is also the fallback returned by fromCode.
     */
    UNKNOW(ErrorSide.UNKNOW, Subsystem.UNKNOW, Platform.UNKNOW, 1, "未知类型错误"),

    USER_NOT_FOUND(1100, "用户不存在"),

    TEMPLATE_NOT_EXISTS(1101, "模板不存在"),

    NO_TEMPLATE_SELECTED(1102, "没有选择模板")
    ;

    private ErrorSide errorSide;
    private Subsystem subsystem;
    private Platform platform;
    private int code;
    private String message;

    private OrgErrorCode(ErrorSide errorSide, Subsystem subsystem, Platform platform,
            int code, String msg) {
        this.errorSide = errorSide;
        this.subsystem = subsystem;
        this.platform = platform;
        this.code = code;
        this.message = msg;
    }

    private OrgErrorCode(int code, String msg) {
        // Constants given just a code and message default to a server-side,
        // organization-subsystem, PC-platform error.
        this(ErrorSide.SERVER, Subsystem.ORGANIZATION, Platform.PC, code, msg);
    }

    public ErrorSide getErrorSide() {
        return errorSide;
    }

    public Subsystem getSystem() {
        return subsystem;
    }

    public Platform getPlatform() {
        return platform;
    }

    public int getSubsystemErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public OrgErrorCode fromCode(int code) {
        for (OrgErrorCode errorCode : OrgErrorCode.values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return UNKNOW;
    }

}
