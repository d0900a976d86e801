/*
 * Adds the reported coordinates and precision; the message type comes from the parent constructor.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The fan's position, reported by WeChat.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatLocationEventMessage extends WechatEventMessage {
    private Double latitude;
    private Double longitude;
    private Double precision;
}
