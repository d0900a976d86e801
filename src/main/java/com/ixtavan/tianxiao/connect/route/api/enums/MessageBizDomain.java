package com.ixtavan.tianxiao.connect.route.api.enums;

/**
 * Constant names are lower case, and name() returns them as written, e.g. "txpush".
 */
public enum MessageBizDomain {
    cc,//CC模块
    cr, //课复盘
    txpush, //推送模块
}
