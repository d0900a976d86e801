/*
 * Maps each comparison operator to the SQL symbol that SimpleExp places between a column and its
 * parameter.
 */
package com.ixtavan.tianxiao.sqlbuilder.bean;

/**
 * Comparison operators of simple conditions.
 */
public enum SQLOperator {
    EQ("="), NE("<>"), LT("<"), GT(">"), LE("<="), GE(">=");

    private final String symbol;

    SQLOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
