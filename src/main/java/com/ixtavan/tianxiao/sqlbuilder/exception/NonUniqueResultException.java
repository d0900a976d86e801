package com.ixtavan.tianxiao.sqlbuilder.exception;

/**
 * A query expected to find at most one row found more.
 */
public class NonUniqueResultException extends RuntimeException {

    private static final long serialVersionUID = 4427633011379460171L;

    public NonUniqueResultException(String sql) {
        super("query returned more than one row: " + sql);
    }
}
