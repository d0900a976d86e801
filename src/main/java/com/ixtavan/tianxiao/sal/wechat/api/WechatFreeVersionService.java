package com.ixtavan.tianxiao.sal.wechat.api;

/**
 * The free version: orgs without an account of their own use the platform's shared official account
 * (config.properties wechat.appid.free_version).
 */
public interface WechatFreeVersionService extends FreeVersionService {
}
