/*
 * Enumerates the two web authorization scopes, each carrying the literal scope string that
 * getValue returns.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.webauth;

public enum WebAuthScope {

    BASE("snsapi_base"), USERINFO("snsapi_userinfo");
    private String value;

    private WebAuthScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
