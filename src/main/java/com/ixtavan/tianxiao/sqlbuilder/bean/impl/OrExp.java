/*
 * Joins any number of conditions with SQL OR inside one pair of parentheses, so the group acts as
 * a single term.
 */
package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;

import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * (e1 or e2 or ...).
 */
public class OrExp implements Expression {

    private final Expression[] expressions;

    public OrExp(Expression... expressions) {
        this.expressions = expressions;
    }

    @Override
    public String toSql(Function<String, String> columnOf, Map<String, Object> params) {
        StringJoiner joiner = new StringJoiner(" or ", "(", ")");
        for (Expression e : expressions) {
            // Each part renders in array order into the same params map; with no expressions the
            // result is "()".
            joiner.add(e.toSql(columnOf, params));
        }
        return joiner.toString();
    }
}
