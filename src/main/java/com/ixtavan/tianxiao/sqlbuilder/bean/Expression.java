package com.ixtavan.tianxiao.sqlbuilder.bean;

import java.util.Map;
import java.util.function.Function;

/**
 * A SQL condition on an entity's properties.
 */
public interface Expression {

    /**
     * Renders the condition as a SQL fragment with named parameters (":name"), e.g.
     * "org_id >= :orgId_0", putting each value into params under a name not yet used there.
     *
     * @param columnOf turns a property name into its column name
     * @param params   collects the parameter values
     */
    String toSql(Function<String, String> columnOf, Map<String, Object> params);
}
