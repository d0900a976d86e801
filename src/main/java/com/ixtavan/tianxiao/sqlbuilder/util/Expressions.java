package com.ixtavan.tianxiao.sqlbuilder.util;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;

import java.util.Map;

/**
 * Factories of {@link Expression}s; the first argument is a property name.
 */
public final class Expressions {

    private Expressions() {
    }

    /**
     * property LIKE %value% (the value matched anywhere).
     */
    public static Expression like(String property, Object value) {
        return (columnOf, params) -> columnOf.apply(property) + " like "
                + bind(params, property, "%" + value + "%");
    }

    public static Expression ge(String property, Object value) {
        return compare(property, ">=", value);
    }

    public static Expression le(String property, Object value) {
        return compare(property, "<=", value);
    }

    public static Expression and(Expression left, Expression right) {
        return (columnOf, params) -> "(" + left.toSql(columnOf, params) + " and " + right.toSql(columnOf, params) + ")";
    }

    private static Expression compare(String property, String operator, Object value) {
        return (columnOf, params) -> columnOf.apply(property) + " " + operator + " " + bind(params, property, value);
    }

    /**
     * Puts value into params under a fresh name derived from the property and returns ":name".
     */
    private static String bind(Map<String, Object> params, String property, Object value) {
        String base = property.replaceAll("\\W", "_");
        String name = base + "_" + params.size();
        for (int i = params.size() + 1; params.containsKey(name); i++) {
            name = base + "_" + i;
        }
        params.put(name, value);
        return ":" + name;
    }
}
