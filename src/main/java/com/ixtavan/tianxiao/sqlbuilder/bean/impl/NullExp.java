/*
 * Tests a property for SQL NULL by its column name; no value is bound, so params stays untouched.
 */
package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;

import java.util.Map;
import java.util.function.Function;

/**
 * property IS NULL.
 */
public class NullExp implements Expression {

    private final String property;

    public NullExp(String property) {
        this.property = property;
    }

    @Override
    public String toSql(Function<String, String> columnOf, Map<String, Object> params) {
        // IS NULL is needed because comparing a column to a null parameter with = matches no row
        // in SQL.
        return columnOf.apply(property) + " is null";
    }
}
