package com.ixtavan.tianxiao.sal.wechat.api;

/**
 * WeChat pay (no operations yet).
 */
public interface WechatPayService {
}
