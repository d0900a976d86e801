package com.ixtavan.tianxiao.points.common.constants;

public class TianXiaoConstant {

    /**
     * Life of the front login cookie and its session entry, in seconds (one day).
     */
    public static final int FRONT_SESSION_TIMEOUT = 24 * 60 * 60;
}
