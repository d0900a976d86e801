/*
 * Integer codes for where a request comes from: PC or WeChat.
 */
package com.ixtavan.tianxiao.points.common.constants;

public class RequestSource {

    /**
     * pc
     */
    public static final int PC = 0;
    /**
     * wechat
     */
    public static final int WECHAT = 1;

}
