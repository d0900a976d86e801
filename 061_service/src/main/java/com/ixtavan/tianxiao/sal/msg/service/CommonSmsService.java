package com.ixtavan.tianxiao.sal.msg.service;

import com.ixtavan.tianxiao.constants.sms.SmsMessageType;

/**
 * Sends one SMS to a single phone number; callers learn whether it went out only through the
 * boolean result.
 */
public interface CommonSmsService {

    /**
     * 信息发送
     * @param schoolId
     * @param userType 用户类型(发给谁)
     * @param userId 接收消息的用户
     * @param roleType 发送消息的角色类型
     * @param phone 接收消息的人的电话号码
     * @param messageType 消息类型
     * @param content 消息内容
     * @return 消息是否发送成功
     */
    public boolean sendSms(
            Long schoolId,
            Integer userType,
            Long userId,
            Integer roleType,
            String phone,
            SmsMessageType messageType,
            String content);
}
