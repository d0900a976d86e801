/*
 * Compares one property with one value; the property becomes its column through columnOf, and the
 * value goes into params under the placeholder name that Expressions.bind returns.
 */
package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Map;
import java.util.function.Function;

/**
 * property &lt;operator&gt; value, the value bound as a named parameter.
 */
public class SimpleExp implements Expression {

    private final String property;
    private final Object value;
    private final SQLOperator operator;

    public SimpleExp(String property, Object value, SQLOperator operator) {
        this.property = property;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public String toSql(Function<String, String> columnOf, Map<String, Object> params) {
        // Only the placeholder text appears in the SQL, with the value held in params; for
        // example, GE on orgId gives the column, " >= ", then the bound name.
        return columnOf.apply(property) + " " + operator.getSymbol() + " " + Expressions.bind(params, property, value);
    }
}
