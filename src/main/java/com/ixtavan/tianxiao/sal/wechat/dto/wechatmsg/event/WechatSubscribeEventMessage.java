package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A follow; through a parametric QR code it has the code's Ticket and EventKey "qrscene_" + scene.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatSubscribeEventMessage extends WechatEventMessage {
    private String ticket;
}
