/*
 * Lists the two sort directions, each with a numeric type (1 ascending, 2 descending) and a
 * display label.
 */
package com.ixtavan.tianxiao.enums;

/**
 * Sort direction of a query.
 */
public enum SortPolicy {
    ASC(1, "升序"),
    DESC(2, "降序");

    private int type;
    private String label;

    private SortPolicy(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
