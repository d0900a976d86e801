package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** Which lessons of a room a list shows: all, the caller's own, or the other teachers'. */
public enum TxVZhiBoLessonListTypeEnums {

    ALL(0),
    OWN(1),
    OTHERS(2);

    private final int code;

    TxVZhiBoLessonListTypeEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
