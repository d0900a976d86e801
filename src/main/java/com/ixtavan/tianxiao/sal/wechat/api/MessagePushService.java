package com.ixtavan.tianxiao.sal.wechat.api;

import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.sal.wechat.dto.msgfromapp.MessageDto;

/**
 * Messages from the platform (an org's consultant) to a fan, sent through WeChat's customer-service API.
 */
public interface MessagePushService {

    WebResponse<?> handle(MessageDto message);
}
