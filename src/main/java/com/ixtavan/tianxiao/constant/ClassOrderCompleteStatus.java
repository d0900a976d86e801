/*
 * Three completion states of a class order, each with an integer code and a Chinese description.
 */
package com.ixtavan.tianxiao.constant;

public enum ClassOrderCompleteStatus {
    COMPLETED(0, "全部补充完整"),
    NOT_COMPLETE(1, "全部未补充"),
    PART_COMPLETED(2, "部分补充"),;

    private Integer code;
    /**
     * desc is set but has no getter, so only code can be read from outside the enum.
     */
    private String desc;

    ClassOrderCompleteStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }
}
