package com.ixtavan.tianxiao.constants;

/**
 * Kinds of the online school's categories (wx_category.type).
 */
public enum CategoryType {

    NEWS(1);

    private final int code;

    CategoryType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
