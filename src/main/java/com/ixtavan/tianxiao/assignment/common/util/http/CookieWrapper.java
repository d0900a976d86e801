package com.ixtavan.tianxiao.assignment.common.util.http;

/**
 * The cookie helpers of {@link com.ixtavan.doorgod.utils.CookieWrapper}, under the name the assignment code imports.
 */
public class CookieWrapper extends com.ixtavan.doorgod.utils.CookieWrapper {
}
