/*
 * Base of every event message; it carries the event kind and its key.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event;

import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgEvent;
import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An event (follow, unfollow, scan, location, menu click or view) with its EventKey.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class WechatEventMessage extends WechatAbstractMessage {
    private WechatMsgEvent event;
    private String eventKey;

    /**
     * The shown subclasses declare no constructor, so their implicit super() call makes each of
     * them an EVENT message too.
     */
    public WechatEventMessage() {
        setMsgType(WechatMsgType.EVENT);
    }
}
