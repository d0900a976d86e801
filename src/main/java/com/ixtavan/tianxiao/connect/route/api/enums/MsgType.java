/*
 * Lists the message types ping, pong, biz, bizArk and err.
 */
package com.ixtavan.tianxiao.connect.route.api.enums;

public enum MsgType {
    ping,
    pong,
    biz,
    bizArk,
    err,
}
