package com.ixtavan.tianxiao.sqlbuilder.bean;

import lombok.Getter;

/**
 * One ORDER BY item on a property; pinyin orders Chinese text by its GBK encoding (i.e. by pinyin).
 */
@Getter
public class Order {

    private final String property;
    private final boolean ascending;
    private final boolean pinyin;

    private Order(String property, boolean ascending, boolean pinyin) {
        this.property = property;
        this.ascending = ascending;
        this.pinyin = pinyin;
    }

    public static Order asc(String property) {
        return new Order(property, true, false);
    }

    public static Order asc(boolean pinyin, String property) {
        return new Order(property, true, pinyin);
    }

    public static Order desc(String property) {
        return new Order(property, false, false);
    }
}
