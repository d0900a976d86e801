/*
 * Holds the string keys that ConfigParser implementations return from getKey.
 */
package com.ixtavan.tianxiao.dal.commons.configs;

public class KeyHolder {
    public static final String FORCED_RE_GET_JS_API = "FORCED_RE_GET_JS_API";
}
