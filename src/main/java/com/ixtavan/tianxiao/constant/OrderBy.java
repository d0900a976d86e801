package com.ixtavan.tianxiao.constant;

/**
 * Sort direction.
 */
public enum OrderBy {
    ASC,
    DESC
}
