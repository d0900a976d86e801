package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A follower scanned a parametric QR code: Ticket, EventKey the scene.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatSCANEventMessage extends WechatEventMessage {
    private String ticket;
}
