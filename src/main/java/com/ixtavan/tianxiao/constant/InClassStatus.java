package com.ixtavan.tianxiao.constant;

import lombok.Getter;

/**
 * Whether a room (or student) is in a class: YES marks a room already linked to the course.
 */
public enum InClassStatus {
    NO(false),
    YES(true);

    @Getter
    private final boolean code;

    InClassStatus(boolean code) {
        this.code = code;
    }
}
