package com.ixtavan.tianxiao.sal.push.enums;

/**
 * Device platforms of the push and long-connection platforms, by name (as devices report it) and code.
 */
public enum PlatformType {
    ANDROID(1),
    IOS(2),
    PC(3);

    private final int code;

    PlatformType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of the platform name (any case), or null for an unknown name. */
    public static Integer getCode(String name) {
        if (name != null) {
            for (PlatformType type : values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type.code;
                }
            }
        }
        return null;
    }
}
