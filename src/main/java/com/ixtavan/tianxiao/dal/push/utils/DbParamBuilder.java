package com.ixtavan.tianxiao.dal.push.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the named-parameter map of a SQL statement.
 */
public class DbParamBuilder {

    private final Map<String, Object> params = new HashMap<>();

    public static DbParamBuilder getInstance() {
        return new DbParamBuilder();
    }

    public DbParamBuilder add(String name, Object value) {
        params.put(name, value);
        return this;
    }

    /** The map built so far (callers may add to it). */
    public Map<String, Object> build() {
        return params;
    }
}
