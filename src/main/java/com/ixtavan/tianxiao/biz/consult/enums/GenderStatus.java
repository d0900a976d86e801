package com.ixtavan.tianxiao.biz.consult.enums;

/**
 * A clue's sex: code as stored (tx_consult_user.sex), name as the screens and import sheets write it.
 */
public enum GenderStatus {
    MAN(0, "男"),
    FEMAN(1, "女"),
    NONE(-1, "");

    private final int code;
    private final String name;

    GenderStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name of a sex code; "" for none or an unknown code. */
    public static String getGenderStr(Integer code) {
        if (code != null) {
            for (GenderStatus status : values()) {
                if (status.code == code) {
                    return status.name;
                }
            }
        }
        return NONE.name;
    }
}
