package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.constant;

/**
 * The scope of an un-kexiao statistic: a campus, a class or a student.
 */
public enum StatisticsScaleEnum {
    ORG(1), CLASS(2), STUDENT(3);

    private final int code;

    StatisticsScaleEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static boolean validate(Integer code) {
        if (code != null) {
            for (StatisticsScaleEnum scale : values()) {
                if (scale.code == code) {
                    return true;
                }
            }
        }
        return false;
    }
}
