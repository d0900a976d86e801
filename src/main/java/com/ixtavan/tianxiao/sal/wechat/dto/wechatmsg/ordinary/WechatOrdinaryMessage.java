package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary;

import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A message a fan wrote (not an event), with its MsgId.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public abstract class WechatOrdinaryMessage extends WechatAbstractMessage {
    private Long msgId;
}
