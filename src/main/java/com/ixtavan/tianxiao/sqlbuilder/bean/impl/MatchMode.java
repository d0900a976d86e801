package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

/**
 * Where a LIKE value must match: anywhere in the text, at its start, at its end, or the whole text.
 */
public enum MatchMode {
    ANYWHERE, START, END, EXACT;

    /**
     * The LIKE pattern for value, e.g. ANYWHERE: "%value%", START: "value%".
     */
    public String toMatchString(Object value) {
        switch (this) {
            case ANYWHERE:
                return "%" + value + "%";
            case START:
                return value + "%";
            case END:
                return "%" + value;
            default:
                return String.valueOf(value);
        }
    }
}
