package com.ixtavan.tianxiao.sqlbuilder.bean.impl;

import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;

/**
 * A {@link SimpleExp} as callers construct it; the operator argument decides the comparison.
 */
public class GtExp extends SimpleExp {

    public GtExp(String property, Object value, SQLOperator operator) {
        super(property, value, operator);
    }
}
