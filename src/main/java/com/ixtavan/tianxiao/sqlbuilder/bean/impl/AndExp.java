/*
 * Combines two conditions with SQL AND inside parentheses, so the pair stays one unit when nested
 * in an OR or another AND.
 */
package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;

import java.util.Map;
import java.util.function.Function;

/**
 * (left and right).
 */
public class AndExp implements Expression {

    private final Expression left;
    private final Expression right;

    public AndExp(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public String toSql(Function<String, String> columnOf, Map<String, Object> params) {
        // The left side renders first, so its parameters enter the shared params map first.
        return "(" + left.toSql(columnOf, params) + " and " + right.toSql(columnOf, params) + ")";
    }
}
