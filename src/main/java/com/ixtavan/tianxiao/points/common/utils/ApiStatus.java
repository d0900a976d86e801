/*
 * Single-constant enum whose success constant stores the int 0 widened to long.
 */
package com.ixtavan.tianxiao.points.common.utils;

public enum ApiStatus {
    success(0);
    long value;

    private ApiStatus(int value) {
        this.value = value;
    }
}
