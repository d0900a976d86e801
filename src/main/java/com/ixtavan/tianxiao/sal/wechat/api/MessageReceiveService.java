package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.sal.wechat.dto.request.MessageRequest;

/**
 * The message callback of the platform: what WeChat posts for the authorised accounts (encrypted), answered with
 * the passive reply (encrypted XML, or "" for none).
 */
public interface MessageReceiveService {

    String generateDefaultResponse();

    String handle(MessageRequest request);

    void pushConsultation(String orgNumber, String openId);
}
