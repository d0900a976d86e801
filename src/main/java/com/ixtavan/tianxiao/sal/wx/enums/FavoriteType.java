/*
 * Lists the kinds of item that can be favorited, each with a fixed Integer code from 1 to 5.
 */
package com.ixtavan.tianxiao.sal.wx.enums;

public enum FavoriteType {
    teacher(1),
    course(2),
    gold_course(3),
    course_category(4),
    news (5);

    private Integer code;

    public Integer getCode() {
        return code;
    }

    FavoriteType(Integer code) {
        this.code = code;
    }

    /**
     * A null code returns null at once, so the unboxing below never sees null; a code with no
     * match also returns null.
     */
    public static FavoriteType getByCode(Integer code) {
        if(code == null) {
            return null;
        }
        for (FavoriteType item : values()){
            // Compares the unboxed values, so equal codes match even when they are different
            // Integer objects.
            if (item.getCode().intValue() == code.intValue()){
                return item;
            }
        }
        return null;
    }
}
