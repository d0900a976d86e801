/*
 * Lesson status codes, where ALL is -1, with a parser that turns a nullable Integer back into its
 * constant.
 */
package com.ixtavan.tianxiao.constant;

public enum TxVZhiBoLessonStatusEnums {

    ALL(-1),
    LIVE(0),
    DONE(1),
    DELETED(2);

    private int code;

    private TxVZhiBoLessonStatusEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * A null code returns null before the loop; otherwise the code is compared by intValue, so -1
     * gives ALL and an unmatched value such as 3 gives null.
     */
    public static final TxVZhiBoLessonStatusEnums parse(Integer code) {
        if (null == code) {
            return null;
        }
        for (TxVZhiBoLessonStatusEnums enums : TxVZhiBoLessonStatusEnums.values()) {
            if (enums.getCode() == code.intValue()) {
                return enums;
            }
        }
        return null;
    }

}
