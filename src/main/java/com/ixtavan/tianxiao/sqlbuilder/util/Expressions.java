package com.ixtavan.tianxiao.sqlbuilder.util;

import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.AndExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.OrExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.SimpleExp;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factories of {@link Expression}s; the first argument is a property (or column) name.
 */
public final class Expressions {

    private Expressions() {
    }

    /**
     * property LIKE %value% (the value matched anywhere).
     */
    public static Expression like(String property, Object value) {
        return like(property, value, MatchMode.ANYWHERE);
    }

    public static Expression like(String property, Object value, MatchMode mode) {
        return (columnOf, params) -> columnOf.apply(property) + " like "
                + bind(params, property, mode.toMatchString(value));
    }

    public static Expression eq(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.EQ);
    }

    public static Expression ne(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.NE);
    }

    public static Expression gt(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.GT);
    }

    public static Expression lt(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.LT);
    }

    public static Expression ge(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.GE);
    }

    public static Expression le(String property, Object value) {
        return new SimpleExp(property, value, SQLOperator.LE);
    }

    /**
     * property IN (values); values is a collection or an array. No values (or null) gives a condition that is
     * always false.
     */
    public static Expression in(String property, Object values) {
        return (columnOf, params) -> {
            List<Object> list = toList(values);
            return list.isEmpty() ? "1 = 0" : columnOf.apply(property) + " in (" + bind(params, property, list) + ")";
        };
    }

    /**
     * property NOT IN (values); no values (or null) gives a condition that is always true.
     */
    public static Expression notIn(String property, Object values) {
        return (columnOf, params) -> {
            List<Object> list = toList(values);
            return list.isEmpty() ? "1 = 1" : columnOf.apply(property) + " not in (" + bind(params, property, list) + ")";
        };
    }

    /**
     * Compares two columns of the same row: property = otherProperty.
     */
    public static Expression eqField(String property, String otherProperty) {
        return (columnOf, params) -> columnOf.apply(property) + " = " + columnOf.apply(otherProperty);
    }

    public static Expression neField(String property, String otherProperty) {
        return (columnOf, params) -> columnOf.apply(property) + " <> " + columnOf.apply(otherProperty);
    }

    public static Expression and(Expression left, Expression right) {
        return new AndExp(left, right);
    }

    public static Expression or(Expression... expressions) {
        return new OrExp(expressions);
    }

    /**
     * Puts value into params under a fresh name derived from the property and returns ":name".
     */
    public static String bind(Map<String, Object> params, String property, Object value) {
        String base = property.replaceAll("\\W", "_");
        String name = base + "_" + params.size();
        for (int i = params.size() + 1; params.containsKey(name); i++) {
            name = base + "_" + i;
        }
        params.put(name, value);
        return ":" + name;
    }

    /**
     * A collection or an array (also of primitives) as a list; null gives an empty list, another single value a
     * list of it.
     */
    public static List<Object> toList(Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
        } else if (values != null) {
            list.add(values);
        }
        return list;
    }
}
