/*
 * Holds one outgoing message request: the SMS text, the sender and receiver with their roles, a
 * mobile number and WeChat open id, and WeChat template parameters. Lombok's @Data generates the
 * accessors.
 */
package com.ixtavan.tianxiao.sal.common.dto.msg;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.sms.SmsMessageType;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

import java.util.Map;

@Data
public class SendMsgRequest  extends BaseDto{
    private String appId;

    private Long orgId;

    private Integer wechatTemplateId;

    // message content
    private String smsContent;

    // sender info
    private Long senderId;
    private UserRoleEnum senderRole;

    // receiver info
    private Long receiverId;
    private UserRoleEnum receiverRole;

    private String mobile;

    private String weixinOpenId;

    /**
     * Starts true, so a request built without setting it keeps the counting flag on.
     */
    private boolean countSms = true;

    private TxSmsCodeType smsCodeType;

    private Long sendSmsKey = 0L;

    /**
     * Defaults to the notify type unless the caller sets another one.
     */
    private SmsMessageType smsMsgType = SmsMessageType.TIANXIAO_NOTIFY;

    // for wechat, the params in the wechat template
    private Map<String, Object> wechatParams;

    // 发送时是否优先使用微信
    private boolean wechatFirst = true;



}
