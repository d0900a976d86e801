/*
 * Enumerates organization error codes whose side, subsystem and platform are stored per constant
 * instead of fixed. Unlike the other error enums, its fromCode falls back to its own UNKNOW
 * constant.
 */
package com.ixtavan.tianxiao.enums;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;

/**
 * Errors of the org settings shared with the WeChat services (codes 2xxx of the ORGANIZATION subsystem).
 */
public enum OrgErrorCode implements UniverseErrorCode {

    /** Fallback of fromCode. */
    UNKNOW(ErrorSide.UNKNOW, Subsystem.UNKNOW, Platform.UNKNOW, 1, "未知类型错误"),

    ORG_STILL_BIND_WECHAT(2001, "该校区已绑定了自己的微信公众号,请先解除绑定后再使用总校的公众号。");

    private final ErrorSide errorSide;
    private final Subsystem subsystem;
    private final Platform platform;
    private final int code;
    private final String message;

    OrgErrorCode(ErrorSide errorSide, Subsystem subsystem, Platform platform, int code, String message) {
        this.errorSide = errorSide;
        this.subsystem = subsystem;
        this.platform = platform;
        this.code = code;
        this.message = message;
    }

    /**
     * Shorthand for a server-side ORGANIZATION error on the PC platform; ORG_STILL_BIND_WECHAT is
     * the only constant built this way.
     */
    OrgErrorCode(int code, String message) {
        this(ErrorSide.SERVER, Subsystem.ORGANIZATION, Platform.PC, code, message);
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
     * Returns OrgErrorCode rather than the interface type; fromCode(2001) gives
     * ORG_STILL_BIND_WECHAT, while fromCode(1) and any unlisted code give UNKNOW.
     */
    @Override
    public OrgErrorCode fromCode(int code) {
        for (OrgErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOW;
    }
}
