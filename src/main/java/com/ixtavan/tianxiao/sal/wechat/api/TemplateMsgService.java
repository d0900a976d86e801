package com.ixtavan.tianxiao.sal.wechat.api;

/**
 * Template messages to fans.
 */
public interface TemplateMsgService {

    /**
     * Sends the template message given as its JSON (WechatTemplateMsg.toJsonStr of one of the template message
     * DTOs); whether WeChat took it.
     */
    boolean sendTemplateMsg(String msgJson);
}
